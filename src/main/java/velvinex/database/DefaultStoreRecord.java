/*
 * Pairs a field array with a value array of the same positions. Both arrays are kept as passed, so
 * later changes to them show through getFields, getObjects and getObject.
 */
package velvinex.database;

/**
 * The default StoreRecordIF implementation.
 */
public class DefaultStoreRecord implements StoreRecordIF {

    private final StoreFieldIF[] fields;
    private final Object[] objects;
    /**
     * id stays -1 until setID is called; changeType starts at 0, and StoreRecords.addRecord sets
     * it for each changed record it copies.
     */
    private int id = -1;
    private int changeType = 0;

    public DefaultStoreRecord(StoreFieldIF[] fields, Object[] objects) {
        this.fields = fields;
        this.objects = objects;
    }

    public StoreFieldIF[] getFields() {
        return fields;
    }

    public Object[] getObjects() {
        return objects;
    }

    public Object getObject(int i) {
        return objects[i];
    }

    public int getSize() {
        return objects.length;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }
}
