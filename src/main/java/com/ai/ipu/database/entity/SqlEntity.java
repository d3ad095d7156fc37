/*
 * Builds and holds the SQL text for one table, all computed once at construction by SqlUtil from
 * the table's metadata. The base statements carry no condition; the select, update and delete
 * variants append a condition built from the primary keys, while insert is used as is.
 */
package com.ai.ipu.database.entity;

import com.ai.ipu.database.uitl.SqlUtil;

public class SqlEntity {

    private TableEntity table;

    private String baseSelectSql;

    private String baseInsertSql;

    private String baseUpdateSql;

    private String baseDeleteSql;

    private String selectSql;

    private String insertSql;

    private String updateSql;

    private String deleteSql;

    private String countSql;

    /**
     * The table needs its primary keys and columns set before this runs, as
     * TableManager.createTableEntity does, because inits reads them immediately.
     */
    public SqlEntity(TableEntity table) {
        this.table = table;
        inits();
    }

    private void inits() {
        this.countSql = SqlUtil.createCountSql(table);

        this.baseSelectSql = SqlUtil.createSelectSql(table);
        this.baseUpdateSql = SqlUtil.createUpdateSql(table);
        this.baseDeleteSql = SqlUtil.createDeleteSql(table);
        this.baseInsertSql = SqlUtil.createInsertSql(table);

        // One condition string is shared by select, update and delete, so all three address rows
        // by the same primary key columns.
        String sqlCondition = SqlUtil.createSqlCondition(table, table.getPrimaryKeys());
        this.selectSql = baseSelectSql + sqlCondition;
        // An insert targets a new row, so it takes no key condition and equals the base insert.
        this.insertSql = baseInsertSql;
        this.updateSql = baseUpdateSql + sqlCondition;
        this.deleteSql = baseDeleteSql + sqlCondition;
    }

    public TableEntity getTable() {
        return table;
    }

    public String getSelectSql() {
        return selectSql;
    }

    public String getInsertSql() {
        return insertSql;
    }

    public String getUpdateSql() {
        return updateSql;
    }

    public String getDeleteSql() {
        return deleteSql;
    }

    public String getCountSql() {
        return countSql;
    }

    public String getBaseSelectSql() {
        return baseSelectSql;
    }

    public String getBaseInsertSql() {
        return baseInsertSql;
    }

    public String getBaseUpdateSql() {
        return baseUpdateSql;
    }

    public String getBaseDeleteSql() {
        return baseDeleteSql;
    }

    /**
     * Writes every generated statement to standard output, base versions first, then keyed
     * versions, then the count.
     */
    public void print() {
        System.out.println("baseSelectSql=" + baseSelectSql);
        System.out.println("baseInsertSql=" + baseInsertSql);
        System.out.println("baseUpdateSql=" + baseUpdateSql);
        System.out.println("baseDeleteSql=" + baseDeleteSql);

        System.out.println("selectSql=" + selectSql);
        System.out.println("insertSql=" + insertSql);
        System.out.println("updateSql=" + updateSql);
        System.out.println("deleteSql=" + deleteSql);

        System.out.println("countSql=" + countSql);
    }
}
