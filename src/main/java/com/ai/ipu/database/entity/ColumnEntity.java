/*
 * Holds the metadata of one table column, filled in through setters once the column has been read.
 * Only the name and type can be read back from this class; the other fields are set but have no
 * getters here.
 */
package com.ai.ipu.database.entity;

public class ColumnEntity {

    /**
     * Column name as the database reports it, which is also how the tests look columns up.
     */
    private String name;

    private int type;

    private int size;

    private int scale;

    private boolean nullable;

    /**
     * Free-text remark on the column, which may be null when the database keeps none.
     */
    private String comment;

    private String typeName;

    private String className;

    private int precision;

    private String catalog;

    private String schema;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
