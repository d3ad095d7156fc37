/*
 * Checks how SqlSessionManager handles sessions on the test connection. One session and one
 * SqlMapper are reused per connection name, and commitAll only commits after saveNeedCommit.
 * Closing gives a fresh session on the next take, and an unknown name fails with the IOException
 * message built by MybatisUtil.
 */
package com.ai.ipu.database.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.github.abel533.sql.SqlMapper;

import java.io.IOException;

import org.apache.ibatis.session.SqlSession;
import org.junit.After;
import org.junit.Test;

public class SqlSessionManagerTest {

    /**
     * Runs after each test, so sessions taken in one test do not carry over to the next.
     */
    @After
    public void closeAll() {
        SqlSessionManager.closeAll();
    }

    private static Object count(SqlMapper sqlMapper) {
        // The alias c comes back under key C because the database upper-cases unquoted names, and
        // the count compares equal to a long.
        return sqlMapper.selectOne("select count(*) c from SESSION_T").get("C");
    }

    @Test
    public void commitsOnlyAfterSaveNeedCommit() throws IOException {
        SqlSession sqlSession = SqlSessionManager.takeSqlSession("test");
        SqlMapper sqlMapper = SqlSessionManager.takeSqlMapper("test");
        assertSame(sqlSession, SqlSessionManager.takeSqlSession("test"));
        assertSame(sqlMapper, SqlSessionManager.takeSqlMapper("test"));
        sqlMapper.update("create table SESSION_T (ID int primary key)");

        sqlMapper.insert("insert into SESSION_T values (1)");
        // No saveNeedCommit was made, so commitAll is expected not to commit; rollbackAll then
        // drops row 1 and the count is 0.
        SqlSessionManager.commitAll();
        SqlSessionManager.rollbackAll();
        assertEquals(0L, count(sqlMapper));

        sqlMapper.insert("insert into SESSION_T values (2)");
        // After saveNeedCommit, commitAll keeps row 2, and the later rollback has nothing to undo,
        // so the count is 1.
        SqlSessionManager.saveNeedCommit("test");
        SqlSessionManager.commitAll();
        SqlSessionManager.rollbackAll();
        assertEquals(1L, count(sqlMapper));

        SqlSessionManager.close("test");
        // Once the session is closed, taking it again must build a new one.
        assertNotSame(sqlSession, SqlSessionManager.takeSqlSession("test"));
    }

    @Test
    public void unknownConnectionIsRefused() {
        try {
            SqlSessionManager.takeSqlSession("nowhere");
            fail();
        } catch (IOException e) {
            // This message comes from MybatisUtil.takeDataSourceNode, so takeSqlSession passes
            // that IOException on unchanged.
            assertEquals("No dataSource named nowhere in db-config.xml", e.getMessage());
        }
    }
}
