package velvinex.jdbc.csv.schema;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import com.syroZo.Column;

import velvinex.database.StoreException;

/**
 * The described columns of one table, read from a schema file in the table's folder.
 * <p>
 * The schema file is a java.util.Properties file. Its keys start with a table name (matched
 * without regard to case) and a dot:
 * <pre>
 * # column n of the table (columns are taken in the order of n):
 * table.n = NAME TYPE[(size[,decimals])] [pos] [begin-end]
 * # the table's lines are fixed-width: each column is cut from its begin-end characters
 * table.fixedWidth = true
 * </pre>
 * TYPE is a type name that Column.getKindFromTypeName knows (VARCHAR, INT, DATE, DOUBLE, ...,
 * written without blanks); pos is the 1-based position of the
 * column in a delimited line; begin-end are the 1-based first and last characters (inclusive)
 * of the column in a fixed-width line. Example: {@code people.1 = NAME VARCHAR(10) 1 1-10}.
 * A table with no key in the file has no schema.
 */
public class CSVSchema {

    private final String tableName;
    private final Vector columns;
    private final boolean fixedWidth;

    private CSVSchema(String tableName, Vector columns, boolean fixedWidth) {
        this.tableName = tableName;
        this.columns = columns;
        this.fixedWidth = fixedWidth;
    }

    /**
     * Reads the schema of a table from a schema file and closes the stream.
     *
     * @return the schema, or null if the file describes nothing of the table
     * @exception StoreException Thrown if the file can not be read or a column is wrongly written.
     */
    public static CSVSchema read(InputStream in, String tableName) throws StoreException {
        Properties props = new Properties();
        try {
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new StoreException("Can't read the schema file: " + e.getMessage());
        }
        TreeMap described = new TreeMap();
        boolean found = false;
        boolean fixed = false;
        for (Iterator it = props.stringPropertyNames().iterator(); it.hasNext();) {
            String key = (String) it.next();
            int dot = key.lastIndexOf('.');
            if (dot < 0 || !key.substring(0, dot).trim().equalsIgnoreCase(tableName))
                continue;
            found = true;
            String item = key.substring(dot + 1).trim();
            if (item.equalsIgnoreCase("fixedWidth")) {
                fixed = Boolean.valueOf(props.getProperty(key).trim()).booleanValue();
                continue;
            }
            try {
                described.put(Integer.valueOf(item), parseColumn(props.getProperty(key)));
            } catch (NumberFormatException e) {
                throw new StoreException("Wrong schema entry " + key + ": " + e.getMessage());
            }
        }
        return found ? new CSVSchema(tableName, new Vector(described.values()), fixed) : null;
    }

    /**
     * Reads {@code NAME TYPE[(size[,decimals])] [pos] [begin-end]}.
     */
    private static CSVColumnDescr parseColumn(String text) throws StoreException {
        StringTokenizer t = new StringTokenizer(text);
        if (t.countTokens() < 2 || t.countTokens() > 4)
            throw new StoreException("Wrong schema column: " + text);
        String name = t.nextToken();
        String type = t.nextToken();
        int size = -1;
        int paren = type.indexOf('(');
        if (paren >= 0) {
            if (!type.endsWith(")"))
                throw new StoreException("Wrong schema column type: " + text);
            String s = type.substring(paren + 1, type.length() - 1);
            if (s.indexOf(',') >= 0)
                s = s.substring(0, s.indexOf(','));
            size = Integer.parseInt(s.trim());
            type = type.substring(0, paren);
        }
        int kind = Column.getKindFromTypeName(type);
        if (kind < 0)
            throw new StoreException("Unknown schema column type: " + text);
        int pos = -1, beginPos = -1, endPos = -1;
        while (t.hasMoreTokens()) {
            String s = t.nextToken();
            int dash = s.indexOf('-');
            if (dash > 0) {
                beginPos = Integer.parseInt(s.substring(0, dash));
                endPos = Integer.parseInt(s.substring(dash + 1));
            } else {
                pos = Integer.parseInt(s);
            }
        }
        return new CSVColumnDescr(name, type, kind, size, pos, beginPos, endPos);
    }

    /**
     * @return the CSVColumnDescr of the table, in the order of the schema file
     */
    public Vector getDescribedColumns() {
        return columns;
    }

    /**
     * @return the column of that name (without regard to case), or null
     */
    public CSVColumnDescr findColumnDescrByName(String name) {
        for (int i = 0; i < columns.size(); i++) {
            CSVColumnDescr d = (CSVColumnDescr) columns.get(i);
            if (d.getName().equalsIgnoreCase(name))
                return d;
        }
        return null;
    }

    /**
     * @return the column at that 1-based position, or null
     */
    public CSVColumnDescr findColumnDescrByPos(int pos) {
        for (int i = 0; i < columns.size(); i++) {
            CSVColumnDescr d = (CSVColumnDescr) columns.get(i);
            if (d.getPos() == pos)
                return d;
        }
        return null;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * @return true if the table's lines are fixed-width
     */
    public boolean isFixedWidth() {
        return fixedWidth;
    }
}
