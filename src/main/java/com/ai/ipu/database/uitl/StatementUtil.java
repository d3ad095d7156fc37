/*
 * Binds a map of string values to a prepared statement for a table's cached SQL. The insert path
 * takes the insert SQL from the table's SqlEntity and fills its parameters by walking the table's
 * column map, so that map's iteration order must match the placeholder order in the SQL. Date
 * columns are bound as timestamps, blank dates become SQL NULL, and other values are bound as
 * strings.
 */
package com.ai.ipu.database.uitl;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.database.entity.ColumnEntity;
import com.ai.ipu.database.entity.TableEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;

@NonJavaDoc
public class StatementUtil {
    /**
     * log out tool
     */
    protected final static transient ILogger log = IpuLoggerFactory.createLogger(StatementUtil.class);

    public static PreparedStatement createSelectStatement(Connection conn,
                                                          String table, Map<String, String> data) {
        return null;
    }

    public static PreparedStatement createInsertStatement(Connection conn,
                                                          TableEntity table, Map<String, String> data) throws SQLException {
        String sql = table.getSqlEntity().getInsertSql();
        return createPrepareStatement(conn, table, sql, data);
    }

    public static PreparedStatement createDeleteStatement(Connection conn, String table,
                                                          Map<String, String> data) {
        return null;
    }

    public static PreparedStatement createUpdateStatement(Connection conn, String table,
                                                          Map<String, String> data) {
        return null;
    }


    /**
     * The returned statement is not closed here; the caller owns it and must close it.
     */
    private static PreparedStatement createPrepareStatement(Connection conn,
                                                            TableEntity table, String sql, Map<String, String> data) throws SQLException {
        Map<String, ColumnEntity> columns = table.getColumns();
        PreparedStatement stmt = conn.prepareStatement(sql);

        // index counts from zero while JDBC parameters count from one, hence index + 1 at each
        // bind; the third column visited fills parameter 3.
        Iterator<String> iter = columns.keySet().iterator();
        int index = 0;
        while (iter.hasNext()) {
            String columnName = iter.next();
            // A column absent from data yields null, which is then bound as a null string or, for
            // a date, as SQL NULL.
            String value = data.get(columnName);
            ColumnEntity column = columns.get(columnName);

            // A ROWID entry that has no column metadata is bound as a plain string.
            if (column == null && "ROWID".equals(columnName)) {
                stmt.setString(index + 1, value);
            } else {
                if (column.getType() == Types.DATE) {
                    // Both null and an empty string count as no date, so either becomes SQL NULL
                    // instead of being parsed.
                    if (null != value && value.length() > 0) {
                        stmt.setTimestamp(index + 1, DbUtil.encodeTimestamp(value));
                    } else {
                        stmt.setNull(index + 1, Types.NULL);
                    }
                } else {
                    stmt.setString(index + 1, value);
                }
            }

            log.debug(String.format("SQL> bind %d %s = %s", index + 1,
                    columnName, value));
            index++;
        }

        return stmt;
    }
}
