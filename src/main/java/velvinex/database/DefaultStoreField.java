/*
 * Holds one field's description: the name and SQL type are fixed at construction, while length,
 * decimal count and source type name can be set afterwards.
 */
package velvinex.database;

/**
 * The default StoreFieldIF implementation.
 */
public class DefaultStoreField implements StoreFieldIF {

    private final String name;
    private final int sqlType;
    /**
     * Length and decimal count stay 0, and the source type name stays null, until the matching
     * setter is called.
     */
    private int length = 0;
    private int decimalCount = 0;
    private String sourceTypeName = null;

    public DefaultStoreField(String name, int sqlType) {
        this.name = name;
        this.sqlType = sqlType;
    }

    public String getName() {
        return name;
    }

    public int getSQLType() {
        return sqlType;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getDecimalCount() {
        return decimalCount;
    }

    public void setDecimalCount(int decimalCount) {
        this.decimalCount = decimalCount;
    }

    public String getSourceTypeName() {
        return sourceTypeName;
    }

    public void setSourceTypeName(String sourceTypeName) {
        this.sourceTypeName = sourceTypeName;
    }
}
