package velvinex.database;

import com.syroZo.Columns;
import com.syroZo.Record;

import java.util.Vector;

/**
 * The records changed in a table, in the order of the changes, with a cursor over them.
 */
public class StoreRecords {

    private final Vector records = new Vector();
    private int cursor = -1;

    /**
     * @param columns the columns of the changed table's records
     */
    public StoreRecords(Columns columns) {
    }

    public void addRecord(StoreRecordIF record) {
        records.add(record);
    }

    /**
     * Adds a copy of the values of a changed record.
     */
    public void addRecord(Record record, int id, int changeType) throws Exception {
        DefaultStoreRecord storeRecord = (DefaultStoreRecord) DefaultSQLTableAdapter.getStoreRecord(id, record);
        storeRecord.setChangeType(changeType);
        records.add(storeRecord);
    }

    public void beforeFirst() {
        cursor = -1;
    }

    public boolean hasNext() {
        return cursor + 1 < records.size();
    }

    public StoreRecordIF nextRecord() {
        return (StoreRecordIF) records.get(++cursor);
    }

    public int getSize() {
        return records.size();
    }

    /**
     * Does nothing: the records are kept in memory.
     */
    public void flush() {
    }

    public void clear() {
        records.clear();
        cursor = -1;
    }
}
