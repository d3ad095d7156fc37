/*
 * Checks how TableManager reads a table's keys and columns and builds its SQL. It covers a
 * composite key, an auto-increment column left out of the columns, a table without a key, and the
 * reuse of the cached TableEntity.
 */
package com.ai.ipu.database.uitl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.entity.SqlEntity;
import com.ai.ipu.database.entity.TableEntity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.Test;

public class TableManagerTest {

    /**
     * Runs once after both tests, so the session stays open across them.
     */
    @AfterClass
    public static void closeAll() {
        SqlSessionManager.closeAll();
    }

    @Test
    public void readsKeysAndColumnsWithoutAutoIncrement() throws Exception {
        // SEQ is auto-increment and is expected to be absent from the columns. The key (A, B)
        // gives the where clause for select, update and delete.
        SqlSessionManager.takeSqlMapper("test").update("create table META_T (SEQ bigint auto_increment,"
                + " A int, B varchar(10), NAME varchar(20), primary key (A, B))");
        TableEntity table = TableManager.takeTableEntity("test", "META_T");

        // Keys are expected in the order the primary key declares them.
        assertArrayEquals(new String[] {"A", "B"}, table.getPrimaryKeys());
        assertEquals(new HashSet<String>(Arrays.asList("A", "B", "NAME")), table.getColumns().keySet());
        SqlEntity sql = table.getSqlEntity();
        assertEquals("select count(*) from META_T", sql.getCountSql());
        assertEquals("select * from META_T where A = ? and B = ?", sql.getSelectSql());
        // The expected SQL is built from the map's own key order, which SqlUtil follows and which
        // is not fixed here.
        String columns = String.join(", ", table.getColumns().keySet());
        assertEquals("insert into META_T (" + columns + ") values (?, ?, ?)", sql.getInsertSql());
        // If columns is "A, B, NAME", replace gives "A = ?, B = ?, NAME", and appending " = ?"
        // completes "A = ?, B = ?, NAME = ?".
        assertEquals("update META_T set " + columns.replace(",", " = ?,") + " = ? where A = ? and B = ?",
                sql.getUpdateSql());
        assertEquals("delete from META_T where A = ? and B = ?", sql.getDeleteSql());
        // A second call for the same connection and table is expected to return the same cached
        // object.
        assertSame(table, TableManager.takeTableEntity("test", "META_T"));
    }

    @Test
    public void tableWithoutKeyHasNoCondition() throws Exception {
        // With no primary key, the key list is empty, so createSqlCondition adds no where clause
        // to select, update or delete.
        SqlSessionManager.takeSqlMapper("test").update("create table NOKEY_T (NAME varchar(20))");
        SqlEntity sql = TableManager.takeTableEntity("test", "NOKEY_T").getSqlEntity();

        assertEquals("select * from NOKEY_T", sql.getSelectSql());
        assertEquals("update NOKEY_T set NAME = ?", sql.getUpdateSql());
        assertEquals("delete from NOKEY_T", sql.getDeleteSql());
    }
}
