package velvinex.database;

/**
 * An error reading or writing a store table.
 */
public class StoreException extends Exception {

    public StoreException(String message) {
        super(message);
    }
}
