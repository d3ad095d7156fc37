package com.ai.ipu.database.uitl;

import com.ai.ipu.database.entity.TableEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Creator of the sql of a table, with ? parameters
 */
public class SqlUtil {
    /**
     * Create count sql
     *
     * @param table
     *            table information object
     * @return select count(*) from table
     */
    public static String createCountSql(TableEntity table) {
        // These statements carry no condition; callers append createSqlCondition where keys apply.
        return "select count(*) from " + table.getName();
    }

    /**
     * Create select sql
     *
     * @param table
     *            table information object
     * @return select * from table
     */
    public static String createSelectSql(TableEntity table) {
        return "select * from " + table.getName();
    }

    /**
     * Create insert sql of all columns, in the order of the column map
     *
     * @param table
     *            table information object
     * @return insert into table (columns) values (?, ...)
     */
    public static String createInsertSql(TableEntity table) {
        // The placeholder count equals the column count, and the names follow the key set's
        // iteration order, so values must be bound in that same order.
        Set<String> columns = table.getColumns().keySet();
        return "insert into " + table.getName() + " (" + String.join(", ", columns) + ") values ("
                + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
    }

    /**
     * Create update sql of all columns, in the order of the column map
     *
     * @param table
     *            table information object
     * @return update table set column = ?, ...
     */
    public static String createUpdateSql(TableEntity table) {
        // Every column gets "column = ?", key columns too; its parameters come in key-set order,
        // ahead of any condition's.
        return "update " + table.getName() + " set " + joinParams(table.getColumns().keySet(), ", ");
    }

    /**
     * Create delete sql
     *
     * @param table
     *            table information object
     * @return delete from table
     */
    public static String createDeleteSql(TableEntity table) {
        return "delete from " + table.getName();
    }

    /**
     * Create condition of keys
     *
     * @param table
     *            table information object
     * @param keys
     *            key columns
     * @return where key = ? and ..., empty without keys
     */
    public static String createSqlCondition(TableEntity table, String[] keys) {
        // No keys gives an empty condition, so select, update and delete then cover every row, as
        // TableManagerTest shows for NOKEY_T.
        if (keys.length == 0) {
            return "";
        }
        return " where " + joinParams(Arrays.asList(keys), " and ");
    }

    /**
     * For example, [A, B] with " and " gives "A = ? and B = ?".
     */
    private static String joinParams(Collection<String> columns, String separator) {
        List<String> params = new ArrayList<String>();
        for (String column : columns) {
            params.add(column + " = ?");
        }
        return String.join(separator, params);
    }
}
