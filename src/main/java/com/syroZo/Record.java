package com.syroZo;

import java.util.ArrayList;

/**
 * One row of a table: its columns and the list of its values (NullValue for a null one).
 * A record made over a list works on that list itself.
 */
public class Record {

    private final Columns columns;
    private final ArrayList row;

    public Record() {
        this(new Columns(), new ArrayList());
    }

    /**
     * A record of null values.
     */
    public Record(Columns columns) {
        this(columns, new ArrayList());
        for (int i = 0; i < columns.size(); i++)
            row.add(NullValue.getNullValue());
    }

    public Record(Columns columns, ArrayList row) {
        this.columns = columns;
        this.row = row;
    }

    public Record(Columns columns, Object[] values) {
        this(columns, new ArrayList());
        for (int i = 0; i < values.length; i++)
            row.add(values[i] == null ? NullValue.getNullValue() : values[i]);
    }

    public ArrayList getArrayListRow() {
        return row;
    }

    public Object[] getRecordObjects() {
        return row.toArray();
    }

    public Columns getRecordColumns() {
        return columns;
    }

    public Column getColumn(int i) {
        return columns.get(i);
    }

    public Object getObject(int i) {
        return row.get(i);
    }

    /**
     * @return the value at a position, a null one of the column's kind for NullValue
     */
    public Value getValue(int i) {
        Object obj = row.get(i);
        if (obj == null || obj instanceof NullValue)
            return Value.createNullValue(getColumn(i).getKind());
        return new Value(obj);
    }

    /**
     * @return the value of a column, or null where the record has no such column
     */
    public Value getColumnValue(Column column) {
        int pos = columns.getColumnPos(column);
        return pos == -1 ? null : getValue(pos);
    }

    /**
     * Puts a value into a column, converted to the column's kind.
     */
    public void setValue(Column column, Value value) throws SQLEngineException {
        int pos = columns.getColumnPos(column);
        if (pos == -1)
            throw new SQLEngineException("Unknown column " + column.getFullName());
        Column target = getColumn(pos);
        if (!target.isObjectType() && value.getType() != target.getKind()) {
            value = new Value(value.getObject());
            value.convertType(target.getKind(), null);
        }
        row.set(pos, value.getObject());
    }

    /**
     * @return a record over a copy of this record's values
     */
    public Record cloneByValues() {
        return new Record(columns, new ArrayList(row));
    }

    /**
     * @return whether both records hold equal values
     */
    public boolean isSameRecord(Record other) {
        return other != null && (row == other.row || row.equals(other.row));
    }

    public String toString() {
        return row.toString();
    }
}
