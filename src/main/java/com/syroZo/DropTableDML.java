/*
 * Drops a table by name after checking that the catalog has it, and sets the processed-row count
 * to 0.
 */
package com.syroZo;

/**
 * DROP TABLE table
 */
public class DropTableDML extends DML {

    private final String tableName;

    DropTableDML(String tableName) {
        this.tableName = tableName;
    }

    void execute(Catalog catalog) throws Exception {
        // Only the unknown-name check is wanted here; the table returned is ignored.
        DeleteDML.getTarget(catalog, tableName);
        catalog.dropTable(tableName);
        catalog.setRowProcessedCount(0);
    }

    public String getPrimaryTableName() {
        return tableName;
    }
}
