package velvinex.jdbc.csv.schema;

/**
 * The description of one column of a table in a schema file (see {@link CSVSchema}).
 */
public class CSVColumnDescr {

    private final String name;
    private final String sourceTypeName;
    private final int colType;
    private final int size;
    private final int pos;
    private final int beginPos;
    private final int endPos;

    /**
     * @param name the column name
     * @param sourceTypeName the type name as written in the schema file
     * @param colType the engine kind of the column's values
     * @param size the size given with the type, -1 if none
     * @param pos the 1-based column position, -1 if none
     * @param beginPos the 1-based first character of a fixed-width column, -1 if none
     * @param endPos the 1-based last character (inclusive) of a fixed-width column, -1 if none
     */
    public CSVColumnDescr(String name, String sourceTypeName, int colType, int size, int pos, int beginPos, int endPos) {
        this.name = name;
        this.sourceTypeName = sourceTypeName;
        this.colType = colType;
        this.size = size;
        this.pos = pos;
        this.beginPos = beginPos;
        this.endPos = endPos;
    }

    public String getName() {
        return name;
    }

    public String getSourceTypeName() {
        return sourceTypeName;
    }

    public int getColType() {
        return colType;
    }

    public int getSize() {
        return size;
    }

    public int getPos() {
        return pos;
    }

    public int getBeginPos() {
        return beginPos;
    }

    public int getEndPos() {
        return endPos;
    }
}
