/*
 * Declares batch insert, update and delete of records, each taking either an array or a
 * StoreRecords list, plus close to end the writing.
 */
package velvinex.database;

/**
 * Writes records into a store table.
 */
public interface StoreTableWriterIF {

    void insertRecords(StoreRecordIF[] records) throws StoreException;

    void insertRecords(StoreRecords records) throws StoreException;

    void updateRecords(StoreRecordIF[] records) throws StoreException;

    void updateRecords(StoreRecords records) throws StoreException;

    void deleteRecords(StoreRecordIF[] records) throws StoreException;

    void deleteRecords(StoreRecords records) throws StoreException;

    void close() throws StoreException;
}
