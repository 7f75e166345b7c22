/*
 * Tracks, per table name, the changes SQL commands made to that table. Each TableChanges listens
 * for record events and stores the changed records, with their IDs and change types, in a
 * StoreRecords built from the table's columns. Changes reported again under a known name are
 * merged into the stored entry instead of replacing it. clearChanges empties every entry's records
 * before dropping all names.
 */
package velvinex.jdbc.common;

import com.syroZo.Columns;
import com.syroZo.Record;
import com.syroZo.RecordEvent;
import com.syroZo.SQLTable;
import com.syroZo.SQLTableListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import velvinex.database.StoreRecords;

/**
 * Manages SQL tables that were changed by SQL commands.
 */

public class UpdatedTables  {

    public class TableChanges implements SQLTableListener {
        /**
         * recordChanged leaves these flags and the count unchanged; mergeChanges combines them by
         * OR and by sum.
         */
        public boolean inserted, updated, deleted;
        public int rowInsertedCount;
        private StoreRecords records;
        private Columns columns;

        public TableChanges(SQLTable table) {
            inserted=false;
            updated=false;
            deleted=false;
            rowInsertedCount=0;
            records=null;
            columns=null;

            columns=table.getColumns();
            records=new StoreRecords(columns);
        }

        /**
         * Folds another TableChanges into this one: flags are OR-ed, insert counts are summed (2
         * and 3 give 5), and each record of the other store is appended after rewinding it with
         * beforeFirst. flush is then called on this store.
         */
        void mergeChanges(TableChanges anotherChanges) {
            inserted |= anotherChanges.inserted;
            updated |= anotherChanges.updated;
            deleted |= anotherChanges.deleted;
            rowInsertedCount+=anotherChanges.rowInsertedCount;

            anotherChanges.records.beforeFirst();
            while(anotherChanges.records.hasNext()) {
                records.addRecord(anotherChanges.records.nextRecord());
            }

            flush();
        }

        public StoreRecords getRecordsChanged() {
            return records;
        }

        public int getRecordsChangedSize() {
            return records.getSize();
        }

        /**
         * A deleted row has no record to copy, so an empty Record over the table's columns is
         * stored with the event's ID and change type. Other events store the event's own record.
         */
        public void recordChanged(RecordEvent event) throws Exception {
            if(event.isDeleted()) {
                Record pseudoRecord=new Record(columns);
                records.addRecord(pseudoRecord,event.getID(),event.getChangeType());
            }
            else {
                records.addRecord(event.getRec(),event.getID(),event.getChangeType());
            }
        }


        public void flush() {
            records.flush();
        }

        public void clear() {
            records.clear();
        }
    }


    private Hashtable tables=new Hashtable();

    /**
     * Hashtable rejects null keys and values, so both arguments must be non-null. For a name
     * already present, the new changes are merged into the existing entry and the passed object
     * itself is not kept.
     */
    public void addChangedTable(String tableName, TableChanges newTableChanges) {
        if(tables.containsKey(tableName)) {
            ((TableChanges) tables.get(tableName)).mergeChanges(newTableChanges);
        }
        else {
            tables.put(tableName,newTableChanges);
        }
    }

    /**
     * Removes the given table from the list of changed tables
     *
     * @param tableName String table name
     */
    public void removeChangedTable(String tableName) {
        tables.remove(tableName);
    }

    /**
     * Returns Changes for the given table.
     *
     * @param tableName String table name
     * @return TableChanges Records representing changed data for the table or null
     */
    public TableChanges getTableChanges(String tableName) {
        return (TableChanges) tables.get(tableName);
    }

    /**
     * Gets list of tables that were changed by SQL commands.
     *
     * @return Vector list of the tables
     */
    public Vector getAllTables() {
        Vector allTables=new Vector();
        Enumeration tablesEnumeration=tables.keys();
        while(tablesEnumeration.hasMoreElements()) {
            allTables.add(tablesEnumeration.nextElement());
        }
        return allTables;
    }

    /**
     * Clears all changes information.
     */
    public void clearChanges() {
        // Records are cleared through each entry before the map is emptied, so TableChanges
        // objects still referenced elsewhere lose their records too.
        Vector allTables=getAllTables();
        for(int i=0; i<allTables.size(); i++) {
            getTableChanges((String)allTables.get(i)).clear();
        }
        tables.clear();
    }
}
