package com.ai.ipu.database.uitl;

import com.ai.ipu.database.cache.DbCache;
import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.entity.ColumnEntity;
import com.ai.ipu.database.entity.SqlEntity;
import com.ai.ipu.database.entity.TableEntity;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads table metadata through the current thread's session for the connection name. A call opens
 * that session if it was not already taken, and the session stays cached until closed.
 */
public class TableManager {

    /**
     * Get table information from cache, by connection name and table name
     *
     * @param connName
     *            db connection name
     * @param tableName
     *            table name
     * @return table information object
     * @throws SQLException
     *            SQLException
     */
    public static TableEntity takeTableEntity(String connName, String tableName) throws IOException, SQLException {
        TableEntity table = DbCache.getTable(connName, tableName);
        // On a cache miss the entity is built from the database and then stored for later calls.
        if (table == null) {
            table = TableManager.createTableEntity(connName, tableName);
            DbCache.put(connName, table);
        }
        return table;
    }

    /**
     * Create table information from db connection, by connection name and table
     * name
     *
     * @param connName
     *            db connection name
     * @param tableName
     *            table name
     * @return table information object
     * @throws SQLException
     *            SQLException
     */
    static TableEntity createTableEntity(String connName, String tableName) throws IOException, SQLException {
        TableEntity table = new TableEntity(tableName);
        // Keys and columns must be set before SqlEntity is built, since its constructor reads
        // them.
        table.setPrimaryKeys(TableManager.takePrimaryKeysByTable(connName, tableName));
        table.setColumns(TableManager.takeColumnsByTable(connName, tableName));
        table.setSqlEntity(new SqlEntity(table));

        return table;
    }

    /**
     * Get primary key information from db connection
     *
     * @param connName
     *            db connection name
     * @param tableName
     *            table name
     * @return string array of primary keys for table
     * @throws SQLException
     *            SQLException
     */
    static String[] takePrimaryKeysByTable(String connName, String tableName) throws IOException, SQLException {
        Connection conn = SqlSessionManager.takeSqlSession(connName).getConnection();

        DatabaseMetaData dbMetaData = conn.getMetaData();

        // Null catalog and schema mean the table name is matched in any catalog or schema. The
        // name is passed as given, so its case must match what the database stores.
        ResultSet rs = dbMetaData.getPrimaryKeys(null, null, tableName);
        List<String> keys = new ArrayList<>();
        while (rs.next()) {
            // Key names are uppercased. A table without a primary key gives an empty array.
            String columnName = rs.getString("COLUMN_NAME").toUpperCase();
            keys.add(columnName);
        }
        // 关闭resultSet，释放其内部维护的游标
        rs.close();

        // 转为字符串数组
        return keys.toArray(new String[0]);
    }

    /**
     * Get table column information from db
     *
     * @param connName
     *            db connection name
     * @param tableName
     *            table name
     * @return table information object
     * @throws SQLException
     *            SQLException
     */
    static Map<String, ColumnEntity> takeColumnsByTable(String connName, String tableName) throws IOException, SQLException {
        // 创建测试SQL
        String sql = "select * from " + tableName + " where 1=0";
        Connection conn = SqlSessionManager.takeSqlSession(connName).getConnection();
        PreparedStatement statement = conn.prepareStatement(sql);

        Map<String, ColumnEntity> columns = null;
        try {
            // 取MetaData
            ResultSetMetaData metaData = statement.executeQuery().getMetaData();
            int len = metaData.getColumnCount();
            columns = new HashMap<String, ColumnEntity>();

            // 移除自动增长键
            for (int i = 1; i <= len; i++) {
                // Auto-increment columns are left out, so generated SQL never binds them.
                if (metaData.isAutoIncrement(i) == false) {
                    ColumnEntity column = new ColumnEntity();

                    // Column names keep the case the driver reports, unlike key names, which are
                    // uppercased.
                    column.setName(metaData.getColumnName(i));
                    column.setType(metaData.getColumnType(i));
                    column.setSize(metaData.getColumnDisplaySize(i));
                    column.setScale(metaData.getScale(i));
                    // columnNullableUnknown counts as nullable.
                    column.setNullable(metaData.isNullable(i) != ResultSetMetaData.columnNoNulls);
                    // The comment field holds the column label here, not a database remark.
                    column.setComment(metaData.getColumnLabel(i));
                    column.setTypeName(metaData.getColumnTypeName(i));
                    column.setClassName(metaData.getColumnClassName(i));
                    column.setPrecision(metaData.getPrecision(i));
                    column.setCatalog(metaData.getCatalogName(i));
                    column.setSchema(metaData.getSchemaName(i));

                    columns.put(column.getName(), column);
                }
            }
        } finally {
            // 关闭测试SQL
            statement.close();
        }

        return columns;
    }

    /**
     * Get table column information from jdbc api
     *
     * @param connName
     *            db connection name
     * @param table_name
     *            table name
     * @return table information object
     * @throws SQLException
     *            SQLException
     */
    static Map<String, ColumnEntity> takeColumnsByResult(String connName, String table_name) throws Exception {
        Connection conn = SqlSessionManager.takeSqlSession(connName).getConnection();
        DatabaseMetaData dbMetaData = conn.getMetaData();
        // "%" matches every column. Auto-increment columns are not excluded here, unlike in
        // takeColumnsByTable.
        ResultSet rs = dbMetaData.getColumns(null, null, table_name, "%");

        Map<String, ColumnEntity> columns = new HashMap<String, ColumnEntity>();
        while (rs.next()) {
            ColumnEntity column = new ColumnEntity();

            // Uppercased names, so map keys differ in case from those of takeColumnsByTable when
            // the driver reports lower case.
            column.setName(rs.getString("COLUMN_NAME").toUpperCase());
            column.setType(rs.getInt("DATA_TYPE"));
            // DECIMAL_DIGITS: 小数的位数
            // COLUMN_SIZE: 字段的最大长度，数值类型时为整数和小数总共的位数
            column.setSize(rs.getInt("COLUMN_SIZE"));
            column.setScale(rs.getInt("DECIMAL_DIGITS"));
            // NULLABLE holds a DatabaseMetaData constant. Its columnNoNulls has the same value, 0,
            // as the ResultSetMetaData one compared here.
            column.setNullable(rs.getInt("NULLABLE") != ResultSetMetaData.columnNoNulls);
            column.setComment(rs.getString("REMARKS"));
            column.setTypeName(rs.getString("TYPE_NAME"));
            column.setClassName(rs.getString("SOURCE_DATA_TYPE"));
            // Precision reuses COLUMN_SIZE. For example, a column of 10 digits with 2 decimals
            // gives size 10, precision 10 and scale 2.
            column.setPrecision(rs.getInt("COLUMN_SIZE"));
            column.setCatalog(rs.getString("TABLE_CAT"));
            column.setSchema(rs.getString("TABLE_SCHEM"));

            columns.put(column.getName(), column);
        }

        return columns;
    }
}
