package com.ai.ipu.database.cache;

import com.ai.ipu.database.entity.TableEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of table information, by connection name and table name
 */
public class DbCache {
    /**
     * Outer map is keyed by connection name and inner map by table name; both are concurrent, so
     * lookups take no lock.
     */
    private static final Map<String, Map<String, TableEntity>> tables = new ConcurrentHashMap<String, Map<String, TableEntity>>();

    /**
     * Get table information from cache
     *
     * @param connName
     *            db connection name
     * @param tableName
     *            table name
     * @return table information object, null when not cached
     */
    public static TableEntity getTable(String connName, String tableName) {
        Map<String, TableEntity> connTables = tables.get(connName);
        return connTables == null ? null : connTables.get(tableName);
    }

    /**
     * Put table information in cache, under its name
     *
     * @param connName
     *            db connection name
     * @param table
     *            table information object
     */
    public static void put(String connName, TableEntity table) {
        // computeIfAbsent makes one inner map per connection even when threads put at once; a
        // table of the same name replaces the earlier entry.
        tables.computeIfAbsent(connName, k -> new ConcurrentHashMap<String, TableEntity>()).put(table.getName(), table);
    }
}
