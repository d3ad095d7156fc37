/*
 * Runs the library end to end on the test connection. It creates a table, loads and prints its
 * metadata and SQL, and inserts two rows given as string maps. It then marks the session for
 * commit, commits, and prints the rows read back.
 */
package com.ai.ipu.database.example;

import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.entity.TableEntity;
import com.ai.ipu.database.uitl.StatementUtil;
import com.ai.ipu.database.uitl.TableManager;
import com.github.abel533.sql.SqlMapper;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Example of the library as a caller uses it, on the test connection of
 * db-config.xml
 */
public class DatabaseExample {

    public static void main(String[] args) throws Exception {
        SqlMapper sqlMapper = SqlSessionManager.takeSqlMapper("test");
        sqlMapper.update("create table PERSON (ID int primary key, NAME varchar(20), BORN date)");

        TableEntity table = TableManager.takeTableEntity("test", "PERSON");
        table.getSqlEntity().print();

        Connection conn = SqlSessionManager.takeSqlSession("test").getConnection();
        // The second row leaves the date empty, which StatementUtilTest shows is stored as null.
        String[][] rows = {{"1", "Ann", "1990-05-17"}, {"2", "Bob", ""}};
        for (String[] row : rows) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("ID", row[0]);
            data.put("NAME", row[1]);
            data.put("BORN", row[2]);
            StatementUtil.createInsertStatement(conn, table, data).executeUpdate();
        }
        // Without this mark, commitAll would leave the inserts uncommitted, as
        // SqlSessionManagerTest checks.
        SqlSessionManager.saveNeedCommit("test");
        SqlSessionManager.commitAll();

        for (Map<String, Object> row : sqlMapper.selectList("select * from PERSON order by ID")) {
            System.out.println(row);
        }
        // Closes the sessions taken above before the program ends.
        SqlSessionManager.closeAll();
    }
}
