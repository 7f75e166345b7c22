package velvinex.jdbc.csv.store;

import com.syroZo.Column;
import com.syroZo.NullValue;
import com.syroZo.Value;

import java.sql.Types;
import java.util.Date;
import java.util.Properties;

import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreTableIF;
import velvinex.database.StoreTableReaderIF;
import velvinex.database.StoreTableWriterIF;
import velvinex.jdbc.csv.CsvDriver;
import velvinex.jdbc.csv.schema.CSVSchema;
import velvinex.utils.DateFormatter;

/**
 * One table file of a folder with the settings to read and write it, taken from the
 * connection's properties.
 */
public class CSVTable implements StoreTableIF {

    CSVFolder database;
    String fileName;
    private final String name;

    /** SUPPRESS_HEADERS: the first line is data, not column names. */
    boolean hasHeader;
    String recordSeparator;
    char fieldDelimiter;
    String commentPrefix;
    String encoding;
    boolean trimValues;
    boolean blankAsNull;
    String nullMarker;
    int defaultSqlType;
    boolean quotedNewlines;
    boolean checkLineBreak;
    boolean quoting;
    String quote = "\"";
    char padding;
    DateFormatter dateFormat;

    CSVSchema schema = null;
    boolean fixedWidth = false;
    private StoreException schemaError = null;

    /**
     * @param database the folder of the table
     * @param name the table name
     * @param fileName the name of the table's file in the folder
     * @param props the connection's properties
     */
    public CSVTable(CSVFolder database, String name, String fileName, Properties props) {
        this.database = database;
        this.name = name;
        this.fileName = fileName;
        if (props == null)
            props = new Properties();
        hasHeader = getFlag(props, CsvDriver.SUPPRESS_HEADERS, CsvDriver.DEFAULT_SUPPRESS);
        recordSeparator = props.getProperty(CsvDriver.ROW_DELIMITER, CsvDriver.DEFAULT_ROW_DELIMITER);
        fieldDelimiter = getChar(props, CsvDriver.SEPARATOR, CsvDriver.DEFAULT_SEPARATOR);
        commentPrefix = props.getProperty(CsvDriver.COMMENT_LINE, CsvDriver.DEFAULT_COMMENT_LINE);
        encoding = props.getProperty(CsvDriver.CHARSET, CsvDriver.DEFAULT_CHARSET);
        trimValues = getFlag(props, CsvDriver.TRIM_BLANKS, CsvDriver.DEFAULT_TRIM_BLANKS);
        blankAsNull = getFlag(props, CsvDriver.EMPTY_STRING_AS_NULL, CsvDriver.DEFAULT_EMPTY_STRING_AS_NULL);
        nullMarker = props.getProperty(CsvDriver.NULL_STRING, CsvDriver.DEFAULT_NULL_STRING);
        quotedNewlines = getFlag(props, CsvDriver.ESCAPE_EOL_IN_QUOTES, CsvDriver.DEFAULT_ESCAPE_EOL_IN_QUOTES);
        checkLineBreak = getFlag(props, CsvDriver.CHECK_LAST_EOL, CsvDriver.DEFAULT_CHECK_LAST_EOL);
        quoting = getFlag(props, CsvDriver.QUOTE_STRING, CsvDriver.DEFAULT_QUOTE_STRING);
        padding = getChar(props, CsvDriver.PADDING_CHAR, CsvDriver.DEFAULT_PADDING_CHAR);
        dateFormat = new DateFormatter(props.getProperty(CsvDriver.DATE_FORMAT, CsvDriver.DEFAULT_DATE_FORMAT));

        String typeName = props.getProperty(CsvDriver.DEFAULT_COLUMN_TYPE, CsvDriver.DEFAULT_DEFAULT_COLUMN_TYPE);
        int kind = typeName == null ? -1 : Column.getKindFromTypeName(typeName);
        defaultSqlType = kind < 0 ? Types.VARCHAR : Column.getSQLTypeFromKind(kind, null);

        try {
            readSchema(props.getProperty(CsvDriver.SCHEMA, CsvDriver.DEFAULT_SCHEMA));
        } catch (StoreException e) {
            schemaError = e;
        }
    }

    static boolean getFlag(Properties props, String key, boolean defaultValue) {
        String value = props.getProperty(key);
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    static char getChar(Properties props, String key, char defaultValue) {
        String value = props.getProperty(key);
        return value == null || value.length() == 0 ? defaultValue : value.charAt(0);
    }

    /**
     * Takes the table's schema from the schema file of that name in the folder; the table is
     * fixed-width when its schema says so. An empty name means no schema.
     */
    void readSchema(String schemaFileName) throws StoreException {
        schema = null;
        if (schemaFileName != null && schemaFileName.length() > 0) {
            if (!database.exists(schemaFileName))
                throw new StoreException("Schema file " + database.getPath() + schemaFileName + " not found");
            try {
                schema = CSVSchema.read(database.getFileManager(schemaFileName).getInputStream(), name);
            } catch (java.io.IOException e) {
                throw new StoreException(e.getMessage());
            }
        }
        fixedWidth = schema != null && schema.isFixedWidth();
    }

    public String getName() {
        return name;
    }

    public StoreTableReaderIF getReader() throws StoreException {
        if (schemaError != null)
            throw schemaError;
        return new CSVTableReader(this);
    }

    /**
     * @param fields null to append to the existing file, else the fields of the file to write
     * anew (with a header line unless SUPPRESS_HEADERS is on)
     */
    public StoreTableWriterIF getWriter(StoreFieldIF[] fields) throws StoreException {
        if (schemaError != null)
            throw schemaError;
        return new CSVTableWriter(this, fields);
    }

    /**
     * Converts the text of a field to an object of the field's type, dates through the table's
     * date format.
     *
     * @return the object, or null for null text
     */
    public Object convertValue(StoreFieldIF field, String text) throws Exception {
        if (text == null)
            return null;
        Value value = new Value(text);
        value.convertType(Column.getKindFromSQLType(field.getSQLType()), dateFormat);
        return value.getObject();
    }

    /**
     * Gives the text of a field's value: the null marker for null, dates in the date format's
     * first pattern, strings between quotes (inner quotes doubled) when quoting is on.
     */
    public String formatValue(StoreFieldIF field, Object value, boolean quoting, String quote) {
        if (value == null || value instanceof NullValue)
            return nullMarker == null ? "" : nullMarker;
        if (value instanceof Date)
            return dateFormat.getFirstDateFormat().format((Date) value);
        if (value instanceof String && quoting && quote != null && quote.length() > 0)
            return quote + ((String) value).replace(quote, quote + quote) + quote;
        return value.toString();
    }
}
