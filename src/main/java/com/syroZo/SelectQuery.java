package com.syroZo;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * SELECT [DISTINCT] items FROM tables [WHERE] [GROUP BY [HAVING]] [ORDER BY].
 * The tables are read in order, each joined to the ones before it by a JoinCondition, or
 * crossed with them where it has none.
 */
class SelectQuery extends SQL {

    boolean distinct = false;
    Vector items = new Vector();
    Vector tableNames = new Vector();
    Vector tableAliases = new Vector();
    Vector joins = new Vector();
    Vector where = new Vector();
    Columns groupBy = null;
    Condition having = null;
    SortItems orderBy = null;

    Vector getSelectItems() {
        return items;
    }

    public Set getUsedTableNames() {
        Set names = new HashSet(tableNames);
        Vector conditions = new Vector(where);
        if (having != null)
            conditions.add(having);
        addSubqueryTables(names, items, conditions);
        return names;
    }

    /**
     * Adds the tables read by the subqueries of some expressions and conditions.
     */
    static void addSubqueryTables(Set names, Vector expressions, Vector conditions) {
        Vector subqueries = new Vector();
        for (int i = 0; i < expressions.size(); i++)
            subqueries.addAll(((Expression) expressions.get(i)).collectNodes(14));
        for (int i = 0; i < conditions.size(); i++)
            subqueries.addAll(((Condition) conditions.get(i)).collectNodes(14));
        for (int i = 0; i < subqueries.size(); i++)
            names.addAll(((SubqueryFunc) subqueries.get(i)).getSubquerySQL().getUsedTableNames());
    }

    SQLTable execute(Catalog catalog) throws Exception {
        SQLTable source = readTable(catalog, 0);
        for (int i = 1; i < tableNames.size(); i++) {
            SQLTable table = readTable(catalog, i);
            JoinCondition join = (JoinCondition) joins.get(i);
            if (join == null)
                source = source.crossJoin(table);
            else {
                join.checkForUnknownNames(source, table);
                join.checkForAmbiguousNames(source, table);
                source = source.join(table, join.getOwnedCols(source), join.getOwnedCols(table), join.getJoinType());
            }
            source.setTableSpace(catalog);
        }
        if (where.size() > 0) {
            source = source.selectWhere(where);
            source.setTableSpace(catalog);
        }
        boolean sortSource = orderBy != null && !orderBy.isByPosition() && hasOrderColumns(source);
        if (sortSource)
            source.sort(orderBy);

        SQLTable result;
        primeSubqueries(source);
        if (groupBy == null && having == null)
            result = source.select(items);
        else {
            result = new SQLTable(SQLTable.buildResultColumns(source.getColumns(), items));
            GroupTable2 groups = source.groupBy(groupBy == null ? new Columns() : groupBy);
            Vector havingList = new Vector();
            if (having != null)
                havingList.add(having);
            for (int i = 0; i < groups.getGroupCount(); i++) {
                SQLTable group = groups.getGroup(groups.getKey(i));
                if (Boolean.TRUE.equals(group.evaluateAggregate(havingList))) {
                    primeSubqueries(group);
                    result.copyRowsFrom(group.projectAggregates(items));
                }
            }
        }
        if (distinct)
            result = result.distinct();
        if (orderBy != null && (orderBy.isByPosition() || !sortSource || hasOrderColumns(result)))
            result.sort(orderBy);
        result.setTableSpace(catalog);
        return result;
    }

    /**
     * Runs the subqueries of the select items once over the table: SQLTable evaluates the items
     * over a table of its own first, which has no catalog to run them on.
     */
    private void primeSubqueries(SQLTable table) throws Exception {
        for (int i = 0; i < items.size(); i++) {
            Vector subqueries = ((Expression) items.get(i)).collectNodes(14);
            for (int k = 0; k < subqueries.size(); k++)
                ((SubqueryFunc) subqueries.get(k)).exec(table, null);
        }
    }

    /**
     * @return whether the ORDER BY columns are columns of the given table: the rows are sorted
     * before they are projected where the ORDER BY names columns that the select list leaves out
     */
    private boolean hasOrderColumns(SQLTable table) {
        for (int i = 0; i < orderBy.size(); i++)
            if (table.getColumns().get(orderBy.get(i).column) == null)
                return false;
        return true;
    }

    /**
     * @return a copy of the i-th table of the FROM list under its alias, read from a hash
     * index where the WHERE compares exactly the index's columns with constants
     */
    private SQLTable readTable(Catalog catalog, int i) throws Exception {
        String name = (String) tableNames.get(i);
        SQLTable table = catalog.getTable(name);
        if (table == null)
            throw new SQLEngineException("Unknown table " + name);
        if (tableNames.size() == 1) {
            SQLTable indexed = readIndex(catalog, table);
            if (indexed != null)
                table = indexed;
        }
        SQLTable copy = (SQLTable) table.clone();
        copy.setDateFormatter(table.getFormatter());
        copy.setTableName((String) tableAliases.get(i));
        copy.setTableSpace(catalog);
        return copy;
    }

    private SQLTable readIndex(Catalog catalog, SQLTable table) throws Exception {
        Vector indexes = catalog.getHashIndexes();
        for (int i = 0; i < indexes.size(); i++) {
            HashIndex index = (HashIndex) indexes.get(i);
            Columns columns = index.getColumns();
            if (index.getTable() != table || columns.size() != where.size())
                continue;
            Vector key = new Vector();
            for (int k = 0; k < columns.size(); k++) {
                Value v = constantFor(columns.get(k), table);
                if (v == null)
                    break;
                Column column = table.getColumns().get(columns.get(k));
                try {
                    v = new Value(v.getObject());
                    v.convertType(column.getKind(), table.getFormatter());
                } catch (SQLEngineException e) {
                    break;
                }
                key.add(v.getObject());
            }
            if (key.size() == columns.size())
                return index.getTableForKey(key);
        }
        return null;
    }

    /**
     * @return the constant that the WHERE list sets equal to a column, or null
     */
    private Value constantFor(Column column, SQLTable table) throws Exception {
        for (int i = 0; i < where.size(); i++) {
            if (!(where.get(i) instanceof CompareCondition))
                continue;
            CompareCondition c = (CompareCondition) where.get(i);
            if (!c.operator.equals("="))
                continue;
            Expression col = c.left instanceof ColumnRef ? c.left : c.right;
            Expression constant = c.left instanceof ColumnRef ? c.right : c.left;
            if (col instanceof ColumnRef && constant instanceof ConstantValue && constant.next == null
                    && table.getColumns().get(((ColumnRef) col).col) == table.getColumns().get(column))
                return constant.exec(table, null);
        }
        return null;
    }
}
