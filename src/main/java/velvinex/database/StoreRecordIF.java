package velvinex.database;

/**
 * A record of a store table: its fields and one value (or null) for each.
 */
public interface StoreRecordIF {

    StoreFieldIF[] getFields();

    Object[] getObjects();

    Object getObject(int i);

    int getSize();
}
