/*
 * Groups the rows of a source SQLTable into buckets keyed by the values of chosen columns, so all
 * rows with one key combination can be fetched as a small SQLTable. The constructor maps each
 * indexed column to its position in the source table, fills the buckets by scanning the table,
 * then registers itself as a listener. After that, insert, delete and update events keep the
 * buckets in step, and buckets left empty are dropped. clear() empties every bucket and
 * unregisters the listener, after which the index no longer tracks the table.
 */
package com.syroZo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class HashIndex implements SQLTableListener{
    /**
     * Maps a key Vector (column values in columnPositions order) to a SQLTable holding the
     * matching records; since List equality and hashCode are elementwise, any List with the same
     * values finds the same bucket.
     */
    private Hashtable buckets=new Hashtable();
    private SQLTable table=null;
    private Columns columns=null;
    /**
     * columnPositions[i] is the source-table position of columns.get(i); indexing (B) over a table
     * with columns (A,B,C) gives {1}.
     */
    private int[] columnPositions=null;
    private static String[] errorMessages = new String[] {
                    decode(""),
                    decode(""),
                    decode(""),
                    decode(""),
                    decode("")};

    // Messages are stored XOR-encoded with a five-value rolling key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public HashIndex(SQLTable table, Columns columns) throws Exception {
        this.table = table;
        this.columns = columns;
        columnPositions = new int[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            int columnPos = table.getColumns().getColumnPos(column);
            // An unknown column aborts construction before any bucket is built or the listener is
            // registered.
            if (columnPos == -1)
                throw new SQLEngineException(errorMessages[4] + column.getFullName() + errorMessages[3]);
            columnPositions[i] = columnPos;
        }
        // Buckets are filled first and the listener is added afterwards, so later changes arrive
        // as events rather than through a rescan.
        this.rebuild();
        table.addSQLTableListener(this);
    }

    String getTableName() {
        return table.getTableName();
    }

    SQLTable getTable() {
        return table;
    }

    Columns getColumns() {
        return columns;
    }

    void rebuild() throws Exception {
        buckets.clear();
        // Rebuild moves the source table's own cursor and reads every row.
        table.beforeFirst();
        while (table.hasNext())
            addRecord(table.next());
    }

    private Vector keyOf(Record record) throws Exception {
        Vector key = new Vector();
        for (int i = 0; i < columnPositions.length; i++) {
            key.add(record.getObject(columnPositions[i]));
        }
        return key;
    }

    private void addRecord(Record record) throws Exception {
        Vector key = keyOf(record);
        SQLTable dataTable = null;
        // A key seen for the first time gets a new bucket table built on a clone of the source
        // column set.
        if (!buckets.containsKey(key)) {
            dataTable = new SQLTable((Columns) table.getColumns().clone(), 0);
            // In memory mode the record object itself goes into the bucket; otherwise the result
            // of cloneByValues() is stored.
            if (Catalog.isMemoryMode())
                dataTable.appendRecord(record);
            else
                dataTable.appendRecord(record.cloneByValues());
            buckets.put(key, dataTable);
        } else {
            dataTable = (SQLTable) buckets.get(key);
            if (Catalog.isMemoryMode())
                dataTable.appendRecord(record);
            else
                dataTable.appendRecord(record.cloneByValues());
        }
        dataTable.getData().flush();
    }

    SQLTable getTableForKey(List list) throws Exception {
        // The key must have one value per indexed column, or an exception is thrown.
        if (list.size() != columns.size())
            throw new SQLEngineException(errorMessages[2]);
        SQLTable result = (SQLTable) buckets.get(list);
        // A key with no bucket yields a new empty table instead of null, so callers can scan it
        // without a null check.
        if (result == null)
            return new SQLTable(table.getColumns(), 0);
        return result;
    }

    public void recordChanged(RecordEvent event) throws Exception {
        if (event.isInserted()) {
            addRecord(event.getRec());
        } else if (event.isDeleted()) {
            removeRecord(event.getRec());
        } else if (event.isUpdated()) {
            updateRecord(event.getOldRec(), event.getRec());
        }
    }

    private void updateRecord(Record oldRecord, Record newRecord) throws Exception {
        Vector oldKey = keyOf(oldRecord);
        Vector newKey = keyOf(newRecord);
        // In memory mode an update that leaves the key unchanged needs no work here.
        if (Catalog.isMemoryMode() && newKey.equals(oldKey))
            return;
        SQLTable dataTable = getTableForKey(oldKey);
        dataTable.beforeFirst();
        int pos = 0;
        if (!newKey.equals(oldKey)) {
            while (dataTable.hasNext()) {
                // When the key has changed, the row is matched against newRecord in memory mode
                // and against oldRecord otherwise. It is removed and packed, its bucket is dropped
                // if empty, and the record is then re-added under the new key.
                if (Catalog.isMemoryMode() ? dataTable.next().isSameRecord(newRecord) : dataTable.next().isSameRecord(oldRecord)) {
                    dataTable.removeRow(pos);
                    dataTable.packData();
                    if (dataTable.getRowCount() == 0)
                        buckets.remove(oldKey);
                    addRecord(newRecord);
                    return;
                }
                pos++;
            }
        } else {
            // With an unchanged key, the matching row is replaced in place by a value copy of the
            // new record.
            while (dataTable.hasNext()) {
                if (dataTable.next().isSameRecord(oldRecord)) {
                    dataTable.setRecord(pos, newRecord.cloneByValues());
                    dataTable.flushData();
                    return;
                }
                pos++;
            }
        }
        // Reached when no row in the old key's bucket matches; a key with no bucket also ends
        // here, because its empty table has no rows.
        throw new SQLEngineException(errorMessages[0]);
    }

    private void removeRecord(Record record) throws Exception {
        Vector key = keyOf(record);
        SQLTable dataTable = getTableForKey(key);
        dataTable.beforeFirst();
        int pos = 0;
        while (dataTable.hasNext()) {
            // Only the first matching row is removed, and packData() runs at once so that
            // positions stay contiguous for the next search.
            if (dataTable.next().isSameRecord(record)) {
                dataTable.removeRow(pos);
                dataTable.packData();
                if (dataTable.getRowCount() == 0)
                    buckets.remove(key);
                return;
            }
            pos++;
        }
        throw new SQLEngineException(errorMessages[1]);
    }

    public void clear() {
        for (Enumeration e = buckets.elements(); e.hasMoreElements();) {
            SQLTable dataTable = (SQLTable) e.nextElement();
            dataTable.clear();
        }
        buckets.clear();
        table.removeSQLTableListener(this);
    }

    public String toString() {
        return "";
    }
}
