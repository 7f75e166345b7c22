/*
 * Runs a DELETE. The named table is looked up in the catalog, deleteWhere removes the rows that
 * meet the conditions, and the count it returns becomes the catalog's processed-row count.
 * getTarget is also the unknown-table check used by the drop and insert statements.
 */
package com.syroZo;

import java.util.Set;
import java.util.Vector;

/**
 * DELETE FROM table [WHERE ...]
 */
public class DeleteDML extends DML {

    private final String tableName;
    private final Vector conditions;

    DeleteDML(String tableName, Vector conditions) {
        this.tableName = tableName;
        this.conditions = conditions;
    }

    /**
     * @return the catalog's table of the name, refusing an unknown one
     */
    static SQLTable getTarget(Catalog catalog, String tableName) throws SQLEngineException {
        SQLTable table = catalog.getTable(tableName);
        if (table == null)
            throw new SQLEngineException("Unknown table " + tableName);
        return table;
    }

    void execute(Catalog catalog) throws Exception {
        // getTarget throws before any row is touched when the table name is unknown.
        catalog.setRowProcessedCount(getTarget(catalog, tableName).deleteWhere(conditions));
    }

    public String getPrimaryTableName() {
        return tableName;
    }

    public Set getUsedTableNames() {
        Set names = super.getUsedTableNames();
        SelectQuery.addSubqueryTables(names, new Vector(), conditions);
        return names;
    }
}
