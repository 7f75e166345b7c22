/*
 * Carries a parsed CREATE HASH INDEX statement. When executed, it builds a HashIndex over the
 * named table's listed columns and registers it in the catalog under the index name.
 */
package com.syroZo;

/**
 * CREATE HASH INDEX index ON table (column, ...)
 */
public class CreateHashIndexDML extends DML {

    private final String indexName;
    private final String tableName;
    private final Columns columns;

    CreateHashIndexDML(String indexName, String tableName, Columns columns) {
        this.indexName = indexName;
        this.tableName = tableName;
        this.columns = columns;
    }

    void execute(Catalog catalog) throws Exception {
        // The table is resolved through DeleteDML.getTarget, the same lookup that DELETE uses,
        // when the statement executes rather than when it is parsed.
        catalog.registerHashIndex(new HashIndex(DeleteDML.getTarget(catalog, tableName), columns), indexName);
        // Building an index changes no rows, so the processed count is zero.
        catalog.setRowProcessedCount(0);
    }

    public String getPrimaryTableName() {
        return tableName;
    }
}
