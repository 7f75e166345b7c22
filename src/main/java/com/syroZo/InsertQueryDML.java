/*
 * Inserts the rows of a query into a table. The target is checked first, so an unknown table fails
 * before the query runs. The query's result is then inserted, and insertTable's count becomes the
 * processed-row count.
 */
package com.syroZo;

import java.util.Set;

/**
 * INSERT INTO table [(columns)] SELECT ...
 */
public class InsertQueryDML extends DML {

    private final String tableName;
    private final Columns columns;
    private final SQL query;

    InsertQueryDML(String tableName, Columns columns, SQL query) {
        this.tableName = tableName;
        this.columns = columns;
        this.query = query;
    }

    void execute(Catalog catalog) throws Exception {
        SQLTable target = DeleteDML.getTarget(catalog, tableName);
        SQLTable rows = query.execute(catalog);
        // With no column list, all of the target's own columns are used.
        catalog.setRowProcessedCount(target.insertTable(columns != null ? columns : target.getColumns(), rows));
    }

    public String getPrimaryTableName() {
        return tableName;
    }

    public Set getUsedTableNames() {
        Set names = super.getUsedTableNames();
        names.addAll(query.getUsedTableNames());
        return names;
    }
}
