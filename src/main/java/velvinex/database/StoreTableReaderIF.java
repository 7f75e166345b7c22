package velvinex.database;

/**
 * Reads the records of a store table in order.
 */
public interface StoreTableReaderIF {

    StoreFieldIF[] getFields() throws StoreException;

    /**
     * @return the next record, or null at the end of the table
     */
    StoreRecordIF nextRecord() throws StoreException;

    int getRecordCount() throws StoreException;

    void close() throws StoreException;
}
