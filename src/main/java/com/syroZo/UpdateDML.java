/*
 * Runs an UPDATE. execute finds the target table through DeleteDML.getTarget and hands the
 * assignments and WHERE conditions to the table's updateWhere. It then records the count that call
 * returns as the catalog's processed-row count. getUsedTableNames adds, to the parent's names, the
 * tables that subqueries read inside the assignment expressions and the conditions.
 */
package com.syroZo;

import java.util.Set;
import java.util.Vector;

/**
 * UPDATE table SET column = expression, ... [WHERE ...]
 */
public class UpdateDML extends DML {

    private final String tableName;
    private final Vector assignments;
    private final Vector conditions;

    UpdateDML(String tableName, Vector assignments, Vector conditions) {
        this.tableName = tableName;
        this.assignments = assignments;
        this.conditions = conditions;
    }

    void execute(Catalog catalog) throws Exception {
        SQLTable target = DeleteDML.getTarget(catalog, tableName);
        catalog.setRowProcessedCount(target.updateWhere(assignments, conditions));
    }

    public String getPrimaryTableName() {
        return tableName;
    }

    public Set getUsedTableNames() {
        Set names = super.getUsedTableNames();
        // Only the right-hand expressions are gathered, since these are where subqueries can
        // appear.
        Vector expressions = new Vector();
        for (int i = 0; i < assignments.size(); i++)
            expressions.add(((UpdateAssignment) assignments.get(i)).getExpression());
        SelectQuery.addSubqueryTables(names, expressions, conditions);
        return names;
    }
}
