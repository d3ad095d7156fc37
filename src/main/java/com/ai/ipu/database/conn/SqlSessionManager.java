package com.ai.ipu.database.conn;

import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.database.uitl.MybatisUtil;
import com.github.abel533.sql.SqlMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * The sql context manager of mybatis When call take method, will get a sql
 * context instance bind current thread, able to reuse code in current thread.
 * It can also know as connection manager.
 *
 */
public class SqlSessionManager {
    /**
     * key of SqlSessions of ThreadLocal
     */
    public static final String KEY_SQL_SESSIONS = "sqlSessionsThreadLocal";

    /**
     * key of SqlMappers of ThreadLocal
     */
    public static final String KEY_SQL_MAPPERS = "sqlMappersThreadLocal";

    /**
     * key of CommitStatus of ThreadLocal
     */
    public static final String KEY_COMMIT_STATUS = "commitStatusThreadLocal";

    /**
     * sql context map of thread local
     */
    private static ThreadLocal<Map> sqlSessionsThreadLocal = ThreadLocalManager
            .getThreadLocal(KEY_SQL_SESSIONS, Map.class);

    /**
     * mapper class map of thread local
     */
    private static ThreadLocal<Map> sqlMappersThreadLocal = ThreadLocalManager
            .getThreadLocal(KEY_SQL_MAPPERS, Map.class);

    /**
     * Whether filed of commit to be called after do insert, update, and delete
     * operation, use map to save commit status, not to delay commit after select
     * operation
     */
    private static ThreadLocal<Map> commitStatusThreadLocal = ThreadLocalManager
            .getThreadLocal(KEY_COMMIT_STATUS, Map.class);

    /**
     * init thread local
     */
    private static void init() {
        // Each per-thread map is created lazily here, on the first take on a thread. The commit,
        // rollback and close methods never call init; on a thread that has taken nothing they
        // return without doing anything.
        if (sqlSessionsThreadLocal.get() == null) {
            sqlSessionsThreadLocal.set(new HashMap());
        }

        if (sqlMappersThreadLocal.get() == null) {
            sqlMappersThreadLocal.set(new HashMap());
        }

        if (commitStatusThreadLocal.get() == null) {
            commitStatusThreadLocal.set(new HashMap());
        }
    }

    /**
     * Get a sql context from current thread
     *
     * @param connName
     *            db connection name, config reference
     *            db-config.xml<dataSources>-<dataSource>
     * @return sql context instance
     * @throws IOException
     *            exception
     */
    public static SqlSession takeSqlSession(String connName)
            throws IOException {
        // The maps must exist before the lookups below, or get() on the thread local would return
        // null.
        init();

        SqlSession sqlSession = (SqlSession) sqlSessionsThreadLocal.get()
                .get(connName);
        if (sqlSession == null) {
            // Sessions open with auto-commit off, so writes stay pending until commit or rollback.
            // One session is cached per connection name per thread and reused until close.
            sqlSession = MybatisUtil.takeSqlSessionFactory(connName)
                    .openSession(false);
            sqlSessionsThreadLocal.get().put(connName, sqlSession);
        }
        return sqlSession;
    }

    /**
     * Get a sql mapper from current thread
     *
     * @param connName
     *            db connection name, config reference
     *            db-config.xml<dataSources>-<dataSource>
     * @return sql mapper instance
     * @throws IOException
     *            exception
     */
    public static SqlMapper takeSqlMapper(String connName) throws IOException {
        init();

        SqlMapper sqlMapper = (SqlMapper) sqlMappersThreadLocal.get()
                .get(connName);
        if (sqlMapper == null) {
            // The mapper wraps this thread's cached session for the same name, so mapper calls and
            // direct session calls share one transaction.
            sqlMapper = new SqlMapper(takeSqlSession(connName));
            sqlMappersThreadLocal.get().put(connName, sqlMapper);
        }
        return sqlMapper;
    }

    /**
     * Commit operation to db
     *
     * @param connName
     *            db connection name
     */
    public static void commit(String connName) {
    	if(sqlSessionsThreadLocal.get() == null){
    		return;
    	}
    	SqlSession sqlSession = (SqlSession) sqlSessionsThreadLocal
        		.get().get(connName);
        // Commits only if saveNeedCommit was called for this connection on this thread, so a
        // thread that only selected does not commit. The flag is looked up by the name MybatisUtil
        // reports for the session, not by the argument.
        if (sqlSession != null && isNeedCommit(MybatisUtil.getConnName(sqlSession))) {
            // Passing true forces the commit even when MyBatis sees the session as clean.
            sqlSession.commit(true);
        }
    }

    /**
     * Commit all operation to db
     */
    public static void commitAll() {
    	if(sqlSessionsThreadLocal.get() == null){
    		return;
    	}
    	Iterator<SqlSession> it = sqlSessionsThreadLocal.get().values().iterator();
        while (it.hasNext()) {
            SqlSession sqlSession = it.next();
            // The commit flag is not cleared after a commit, so later commits on this thread keep
            // committing until close.
            if (isNeedCommit(MybatisUtil.getConnName(sqlSession))) {
                sqlSession.commit(true);
            }
        }
    }

    /**
     * Close sql context object
     *
     * @param connName
     *            db connection name
     */
    public static void close(String connName) {
    	if(sqlSessionsThreadLocal.get() == null){
    		return;
    	}
        SqlSession sqlSession = (SqlSession) sqlSessionsThreadLocal.get().get(connName);
        if(sqlSession != null){
        	// The session, mapper and flag are dropped together, so the next take opens a new
        	// session instead of wrapping the closed one.
        	sqlSession.close();
        	sqlSessionsThreadLocal.get().remove(connName);
            sqlMappersThreadLocal.get().remove(connName);
            commitStatusThreadLocal.get().remove(connName);
        }
    }

    /**
     * Close all sql context object
     */
    public static void closeAll() {
    	if(sqlSessionsThreadLocal.get() == null){
    		return;
    	}
        Iterator<SqlSession> it = sqlSessionsThreadLocal.get().values().iterator();
        while (it.hasNext()) {
            SqlSession sqlSession = it.next();
            sqlSession.close();
        }
        // The maps are emptied, not unbound, so they stay attached to the thread for reuse.
        sqlSessionsThreadLocal.get().clear();
        sqlMappersThreadLocal.get().clear();
        commitStatusThreadLocal.get().clear();
    }

    /**
     * Rollback operation to db
     *
     * @param connName
     *            db connection name
     */
    public static void rollback(String connName) {
    	if(sqlSessionsThreadLocal.get() == null){
    		return;
    	}
        SqlSession sqlSession = (SqlSession) sqlSessionsThreadLocal.get().get(connName);
        if(sqlSession != null){
        	// Forced rollback; the commit flag is left set.
        	sqlSession.rollback(true);
        }
    }

    /**
     * Rollback all operation to db
     */
    public static void rollbackAll() {
    	if(sqlSessionsThreadLocal.get() == null){
    		return;
    	}
    	Iterator<SqlSession> it = sqlSessionsThreadLocal.get().values().iterator();
        while (it.hasNext()) {
            SqlSession sqlSession = it.next();
            sqlSession.rollback(true);
        }
    }

    /**
     * Whether filed of commit to be called
     *
     * @param connName
     *            db connection name, config reference
     *            db-config.xml<dataSources>-<dataSource>
     * @return true: operation of commit is required after sql operation
     */
    public static boolean isNeedCommit(String connName) {
        // A missing map or a missing entry both mean false, so a null Boolean is never unboxed.
        if (commitStatusThreadLocal.get() != null
        		&& commitStatusThreadLocal.get().get(connName) != null) {
            return (Boolean) commitStatusThreadLocal.get().get(connName);
        } else {
            return false;
        }
    }

    /**
     * Save commit state value
     *
     * @param connName
     *            db connection name, config reference
     *            db-config.xml<dataSources>-<dataSource>
     */
    public static void saveNeedCommit(String connName) {
    	// Before init has run on this thread the flag is dropped, so call this only after a take.
    	if(commitStatusThreadLocal.get() == null){
    		return;
    	}
        commitStatusThreadLocal.get().put(connName, true);
    }
}
