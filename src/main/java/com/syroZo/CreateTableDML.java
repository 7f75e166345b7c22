/*
 * Carries a parsed CREATE TABLE statement. When executed, it refuses a name the catalog already
 * holds, then registers a new empty SQLTable built from the declared columns.
 */
package com.syroZo;

/**
 * CREATE TABLE table (column TYPE[(length[, decimals])], ...)
 */
public class CreateTableDML extends DML {

    private final String tableName;
    private final Columns columns;

    CreateTableDML(String tableName, Columns columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    void execute(Catalog catalog) throws Exception {
        // The existence check comes first, so a name that is already taken leaves the catalog
        // unchanged.
        if (catalog.getTable(tableName) != null)
            throw new SQLEngineException("Table " + tableName + " exists");
        // The table gets a clone of the parsed Columns, not the object that getCols returns.
        catalog.registerTable(new SQLTable((Columns) columns.clone()), tableName);
        catalog.setRowProcessedCount(0);
    }

    public String getPrimaryTableName() {
        return tableName;
    }

    public Columns getCols() {
        return columns;
    }
}
