package com.syroZo;

import java.util.Vector;

/**
 * The sort order of a table: columns, or 1-based column positions, each ascending or descending.
 */
public class SortItems {

    /**
     * One sort key: a column, or a position when the items are by position.
     */
    public static class SortItem {
        Column column;
        int position;
        boolean ascending;

        SortItem(Column column, int position, boolean ascending) {
            this.column = column;
            this.position = position;
            this.ascending = ascending;
        }
    }

    private final Vector items = new Vector();
    private boolean byPosition = false;

    public void add(Column column, boolean ascending) {
        items.add(new SortItem(column, 0, ascending));
    }

    /**
     * @param position 1-based column position
     */
    public void add(int position, boolean ascending) {
        byPosition = true;
        items.add(new SortItem(null, position, ascending));
    }

    public int size() {
        return items.size();
    }

    SortItem get(int i) {
        return (SortItem) items.get(i);
    }

    public boolean isByPosition() {
        return byPosition;
    }
}
