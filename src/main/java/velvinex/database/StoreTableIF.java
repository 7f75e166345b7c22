package velvinex.database;

/**
 * A table of a store, read and written record by record.
 */
public interface StoreTableIF {

    StoreTableReaderIF getReader() throws StoreException;

    /**
     * @param fields the fields of a table to write anew, or null to append to the existing one
     */
    StoreTableWriterIF getWriter(StoreFieldIF[] fields) throws StoreException;
}
