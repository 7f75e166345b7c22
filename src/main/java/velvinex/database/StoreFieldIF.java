package velvinex.database;

/**
 * A field of a store table: its name, java.sql.Types type and size.
 */
public interface StoreFieldIF {

    String getName();

    int getSQLType();

    int getLength();

    int getDecimalCount();

    /**
     * @return the type name as the store describes it, or null
     */
    String getSourceTypeName();
}
