package com.syroZo;

import java.io.Serializable;
import java.util.List;

/**
 * The ordered columns of a table or a record, looked up by name through a ColumnsHash.
 */
public class Columns implements Serializable, Cloneable {

    private ColumnsHash hash = new ColumnsHash(this);

    public void add(Column column) {
        try {
            hash.addColumn(column, false);
        } catch (SQLEngineException e) {
            // not raised without the duplicate check
        }
    }

    public void add(Columns columns) {
        for (int i = 0; i < columns.size(); i++)
            add(columns.get(i));
    }

    public Column get(int i) {
        return hash.getColumn(i);
    }

    /**
     * @return the column equal to the given one (see Column.equals), or null
     */
    public Column get(Column column) {
        int pos = getColumnPos(column);
        return pos == -1 ? null : get(pos);
    }

    /**
     * @return the position of the column equal to the given one, or -1
     */
    public int getColumnPos(Column column) {
        try {
            return hash.getColumnPosition(column);
        } catch (SQLEngineException e) {
            return -1;
        }
    }

    /**
     * @param fullName "column" or "table.column"
     */
    public int getColumnPos(String fullName) {
        try {
            return hash.getColumnPosition(fullName.toUpperCase());
        } catch (SQLEngineException e) {
            return -1;
        }
    }

    public int size() {
        return hash.getColumnCount();
    }

    public List getColumns() {
        return hash.getColumns();
    }

    public void setAlias(String alias) {
        hash.setAlias(alias);
    }

    public void clear() {
        hash.clear();
    }

    public Object clone() {
        Columns c = new Columns();
        c.hash = hash.cloneColumnsHash();
        return c;
    }

    public String toString() {
        return hash.toString();
    }
}
