/*
 * Checks that StatementUtil insert statements bind string values and convert dates. The statements
 * run on the session's connection, so they belong to its transaction: a rollback drops a row, and
 * commit makes rows visible to a second, separate connection.
 */
package com.ai.ipu.database.uitl;

import static org.junit.Assert.assertEquals;

import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.entity.TableEntity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class StatementUtilTest {

    @After
    public void closeAll() {
        SqlSessionManager.closeAll();
    }

    /**
     * Gives only ID and BORN in the map and closes each statement after one update.
     */
    private static void insert(Connection conn, TableEntity table, String id, String born) throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("ID", id);
        data.put("BORN", born);
        PreparedStatement stmt = StatementUtil.createInsertStatement(conn, table, data);
        stmt.executeUpdate();
        stmt.close();
    }

    @Test
    public void insertsBoundValuesWithDatesCommittedOnTheSession() throws Exception {
        // Uses the session's own connection, so these inserts are rolled back or committed by
        // SqlSessionManager.
        Connection conn = SqlSessionManager.takeSqlSession("test").getConnection();
        SqlSessionManager.takeSqlMapper("test").update("create table INSERT_T (ID int primary key, BORN date)");
        TableEntity table = TableManager.takeTableEntity("test", "INSERT_T");

        insert(conn, table, "9", "2026-01-01");
        // Drops the row with ID 9, which is why it is missing from the result.
        SqlSessionManager.rollback("test");
        insert(conn, table, "1", "2026-01-02");
        // Holds both a date and a time; getDate later returns only the date part.
        insert(conn, table, "2", "2026-03-04 10:20:30");
        // An empty string is expected to be stored as null, read back as "null".
        insert(conn, table, "3", "");
        SqlSessionManager.saveNeedCommit("test");
        SqlSessionManager.commit("test");

        // Opens a separate connection to the same named in-memory database, which can see only
        // committed rows.
        Connection other = DriverManager.getConnection("jdbc:h2:mem:test", "sa", "");
        ResultSet rs = other.createStatement().executeQuery("select ID, BORN from INSERT_T order by ID");
        StringBuilder rows = new StringBuilder();
        while (rs.next()) {
            rows.append(rs.getInt(1)).append('=').append(rs.getDate(2)).append(';');
        }
        other.close();
        // Rows 1 and 2 keep their dates, row 3 is null, and row 9 is missing after the rollback.
        assertEquals("1=2026-01-02;2=2026-03-04;3=null;", rows.toString());
    }
}
