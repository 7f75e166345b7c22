/*
 * Splits a table's rows into groups in one pass over the table, by the values of the chosen
 * columns, building one SQLTable per distinct key. keys keeps the keys in first-seen order, and
 * groups maps each key to its table.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The rows of a table split into groups by the values of some of its columns; the groups keep
 * the order in which their first rows come.
 */
class GroupTable2 {

    private final Vector keys = new Vector();
    private final Hashtable groups = new Hashtable();

    GroupTable2(SQLTable table, Columns groupColumns) throws Exception {
        int[] positions = new int[groupColumns.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = table.getColumns().getColumnPos(groupColumns.get(i));
            if (positions[i] == -1)
                throw new SQLEngineException("Unknown column " + groupColumns.get(i).getFullName());
        }
        table.beforeFirst();
        while (table.hasNext()) {
            ArrayList row = table.next().getArrayListRow();
            // The key is a Vector of the row's grouping values, and Vector compares and hashes
            // element by element. So rows (a,1), (b,2), (a,3) grouped on the first column give
            // keys [a] and [b], with two rows under [a].
            Vector key = new Vector();
            for (int i = 0; i < positions.length; i++)
                key.add(row.get(positions[i]));
            SQLTable group = (SQLTable) groups.get(key);
            if (group == null) {
                group = new SQLTable(table.getColumns());
                group.setTableSpace(table.getTableSpace());
                groups.put(key, group);
                keys.add(key);
            }
            group.getData().add(row);
        }
        // Each group's data is flushed once, after every row has been added.
        for (int i = 0; i < keys.size(); i++)
            getGroup((Vector) keys.get(i)).getData().flush();
    }

    int getGroupCount() {
        return keys.size();
    }

    Vector getKey(int i) {
        return (Vector) keys.get(i);
    }

    boolean containsGroup(Vector key) {
        return groups.containsKey(key);
    }

    SQLTable getGroup(Vector key) {
        return (SQLTable) groups.get(key);
    }
}
