package com.ai.ipu.database.uitl;

import com.ai.ipu.database.datasource.C3P0DataSourceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

/**
 * Builder of the mybatis sql context factories, one for each db connection
 * named in db-config.xml
 */
public class MybatisUtil {
    /**
     * config of db connections in classpath
     */
    private static final String DB_CONFIG = "db-config.xml";

    /**
     * sql context factories by db connection name
     */
    private static final Map<String, SqlSessionFactory> sqlSessionFactories = new HashMap<String, SqlSessionFactory>();

    /**
     * Get the sql context factory of a db connection, built once
     *
     * @param connName
     *            db connection name, config reference
     *            db-config.xml<dataSources>-<dataSource>
     * @return sql context factory
     * @throws IOException
     *            db-config.xml can't be read, or holds no such connection
     */
    public static synchronized SqlSessionFactory takeSqlSessionFactory(String connName) throws IOException {
        // The plain HashMap is touched only inside this synchronized method, so each name's
        // factory is built at most once.
        SqlSessionFactory sqlSessionFactory = sqlSessionFactories.get(connName);
        if (sqlSessionFactory == null) {
            C3P0DataSourceFactory dataSourceFactory = new C3P0DataSourceFactory();
            // The child elements of the matching dataSource become the pool properties; an unknown
            // name throws here, before anything is cached, so a later call tries again.
            dataSourceFactory.setProperties(takeDataSourceNode(connName).getChildrenAsProperties());
            // The environment id is the connection name, which getConnName reads back from a
            // session.
            Environment environment = new Environment(connName, new JdbcTransactionFactory(),
                    dataSourceFactory.getDataSource());
            sqlSessionFactory = new SqlSessionFactoryBuilder().build(new Configuration(environment));
            sqlSessionFactories.put(connName, sqlSessionFactory);
        }
        return sqlSessionFactory;
    }

    /**
     * Get the db connection name of a sql context
     *
     * @param sqlSession
     *            sql context
     * @return db connection name
     */
    public static String getConnName(SqlSession sqlSession) {
        // Gives the name passed to takeSqlSessionFactory, since that name is the environment id.
        return sqlSession.getConfiguration().getEnvironment().getId();
    }

    /**
     * db-config.xml is read again on each call; the first dataSource whose name matches wins, so
     * later entries with the same name are ignored.
     */
    private static XNode takeDataSourceNode(String connName) throws IOException {
        try (InputStream in = Resources.getResourceAsStream(DB_CONFIG)) {
            for (XNode node : new XPathParser(in).evalNodes("/dataSources/dataSource")) {
                if (connName.equals(node.getStringAttribute("name"))) {
                    return node;
                }
            }
        }
        // Reached only when no node matched; SqlSessionManagerTest checks this exact message.
        throw new IOException("No dataSource named " + connName + " in " + DB_CONFIG);
    }
}
