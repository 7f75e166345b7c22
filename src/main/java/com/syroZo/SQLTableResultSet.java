/*
 * Adapts an SQLTable to the JDBC ResultSet interface for reading only. Navigation maps JDBC's
 * 1-based rows onto the table's 0-based cursor through moveTo. moveTo puts the cursor before the
 * first row or after the last row when asked for a position outside the rows. Every column getter
 * reads the current row through getValue, which also records wasNull, and most getters convert the
 * value to a Value kind through getObject(int, int). Closing only sets a flag, which later reads
 * and moves check.
 */
package com.syroZo;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import velvinex.utils.DateFormatter;

/**
 * A scrollable, read-only result set over the rows of an SQLTable, moving with the table's own
 * cursor. Values are converted between kinds as Value does, dates through the table's formatter.
 */
public class SQLTableResultSet implements ResultSet {

    /**
     * The table itself is held, so this result set moves that table's cursor, and anything else
     * that moves it changes the row read here.
     */
    private final SQLTable table;
    /**
     * Used only by getObject(int, int), which hands it to Value.convertType.
     */
    private final DateFormatter formatter;
    /**
     * Set by close and never cleared; checkOpen fails once it is set.
     */
    private boolean closed = false;
    /**
     * The answer for wasNull, set by each column read that reaches a row.
     */
    private boolean wasNull = false;

    public SQLTableResultSet(SQLTable table, DateFormatter formatter) {
        this.table = table;
        this.formatter = formatter;
        // Starts before the first row, which is where JDBC readers expect to begin with next().
        table.beforeFirst();
    }

    /**
     * Called first by every column read, move and position test, so a closed result set fails
     * before the table is touched.
     */
    private void checkOpen() throws SQLException {
        if (closed)
            throw new SQLException("The result set is closed");
    }

    /**
     * @return the value of a column of the current row
     */
    private Value getValue(int columnIndex) throws SQLException {
        checkOpen();
        // Columns are 1-based as in JDBC, so index 1 is position 0 of the record.
        if (columnIndex < 1 || columnIndex > table.getColumns().size())
            throw new SQLException("No column " + columnIndex + " in the result");
        Record record = table.getRecord(table.getCursorPos());
        if (record == null)
            throw new SQLException("No current row");
        Value value = record.getValue(columnIndex - 1);
        // Set only after the column and row checks pass, so a failed read keeps the previous flag.
        wasNull = value.isNull();
        return value;
    }

    /**
     * @return the value of a column converted to a kind (see Value), or null
     */
    private Object getObject(int columnIndex, int kind) throws SQLException {
        Value value = getValue(columnIndex);
        // A null value returns Java null here, before any conversion, so convertType never sees a
        // null.
        if (value.isNull())
            return null;
        // Conversion works on a new Value over the stored object, so the Value read above is not
        // changed.
        Value converted = new Value(value.getObject());
        try {
            converted.convertType(kind, formatter);
        } catch (SQLEngineException e) {
            // The engine's conversion error becomes an SQLException that keeps it as the cause.
            throw new SQLException(e.getMessage(), e);
        }
        return converted.getObject();
    }

    /**
     * @return the number of a column converted to a kind, 0 for a null value
     */
    private Number getNumber(int columnIndex, int kind) throws SQLException {
        Object number = getObject(columnIndex, kind);
        // A null value reads as Integer 0, so getInt, getDouble and the other number getters
        // return 0 for null. Callers tell it apart from a real 0 by wasNull.
        return number == null ? Integer.valueOf(0) : (Number) number;
    }

    private java.util.Date getJavaDate(int columnIndex) throws SQLException {
        // Kind 3 converts through the formatter, and the result is taken as a java.util.Date.
        return (java.util.Date) getObject(columnIndex, 3);
    }

    /**
     * Puts the cursor on a 0-based row; a position out of the rows puts it before the first or
     * after the last row.
     */
    private boolean moveTo(int pos) {
        // Below 0 the cursor goes before the first row; for example, previous() on the first row
        // asks for -1.
        if (pos < 0) {
            table.beforeFirst();
            return false;
        }
        // At or past the row count the cursor goes after the last row. With 5 rows, position 5 or
        // more ends here, and with no rows so does position 0.
        if (pos >= table.getRowCount()) {
            table.afterLastRecord();
            return false;
        }
        // Only positions 0 to rowCount-1 reach the table's cursor, and only they answer true.
        table.setCursorPos(pos);
        return true;
    }

    private boolean hasRows() {
        // On an empty table the four position tests below answer false, as JDBC asks for a result
        // with no rows.
        return table.getRowCount() > 0;
    }

    public boolean next() throws SQLException {
        checkOpen();
        // moveTo turns a step past the last row into after-last and false.
        return moveTo(table.getCursorPos() + 1);
    }

    public boolean previous() throws SQLException {
        checkOpen();
        // Stepping back from the first row lands before the first row and gives false.
        return moveTo(table.getCursorPos() - 1);
    }

    public boolean absolute(int row) throws SQLException {
        checkOpen();
        // A positive row counts from 1 at the start and a negative one from -1 at the end. With 5
        // rows, absolute(1) is position 0, absolute(-1) is position 4 and absolute(-2) is position
        // 3, while absolute(0) or absolute(-6) puts the cursor before the first row.
        return moveTo(row >= 0 ? row - 1 : table.getRowCount() + row);
    }

    public boolean relative(int rows) throws SQLException {
        checkOpen();
        // A step from the cursor in either direction; relative(0) stays put and answers whether
        // the cursor is on a row.
        return moveTo(table.getCursorPos() + rows);
    }

    public boolean first() throws SQLException {
        checkOpen();
        // The table's own first-record move comes before moveTo(0) sets the position. With no
        // rows, moveTo(0) puts the cursor after the last row and gives false.
        table.firstRecord();
        return moveTo(0);
    }

    public boolean last() throws SQLException {
        checkOpen();
        // moveTo reads back whatever position lastRecord left and turns it into the answer, which
        // is true only when that position lies on a row.
        table.lastRecord();
        return moveTo(table.getCursorPos());
    }

    public void beforeFirst() throws SQLException {
        checkOpen();
        // beforeFirst and afterLast move the table's cursor directly and give no answer, so they
        // also work on an empty table.
        table.beforeFirst();
    }

    public void afterLast() throws SQLException {
        checkOpen();
        table.afterLastRecord();
    }

    public boolean isBeforeFirst() throws SQLException {
        checkOpen();
        return hasRows() && table.isBeforeFirst();
    }

    public boolean isAfterLast() throws SQLException {
        checkOpen();
        return hasRows() && table.isAfterLast();
    }

    public boolean isFirst() throws SQLException {
        checkOpen();
        return hasRows() && table.isFirst();
    }

    public boolean isLast() throws SQLException {
        checkOpen();
        return hasRows() && table.isLast();
    }

    public int getRow() throws SQLException {
        checkOpen();
        int pos = table.getCursorPos();
        // JDBC row numbers are 1-based, and 0 means no current row. Position 2 gives row 3, and
        // before-first or after-last gives 0.
        return pos >= 0 && pos < table.getRowCount() ? pos + 1 : 0;
    }

    public int findColumn(String columnLabel) throws SQLException {
        checkOpen();
        Columns columns = table.getColumns();
        // A match on the plain name is tried over all columns before any full name, so a later
        // plain-name match wins over an earlier full-name one. Among equal names the leftmost
        // column wins, and both tests ignore case.
        for (int i = 0; i < columns.size(); i++)
            if (columns.get(i).getName().equalsIgnoreCase(columnLabel))
                return i + 1;
        for (int i = 0; i < columns.size(); i++)
            if (columns.get(i).getFullName().equalsIgnoreCase(columnLabel))
                return i + 1;
        // Every getter that takes a label fails here for an unknown label, before any value is
        // read.
        throw new SQLException("No column " + columnLabel + " in the result");
    }

    public boolean wasNull() throws SQLException {
        checkOpen();
        // Cursor moves leave this flag alone; it keeps the answer of the last read until the next
        // one.
        return wasNull;
    }

    public String getString(int columnIndex) throws SQLException {
        return (String) getObject(columnIndex, 0);
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        // Reads the raw object without kind conversion and applies its own rules.
        Value value = getValue(columnIndex);
        if (value.isNull())
            return false;
        Object o = value.getObject();
        // A Boolean is used as it is, and a Number is true when it is not zero, so 0.5 gives true.
        if (o instanceof Boolean)
            return ((Boolean) o).booleanValue();
        if (o instanceof Number)
            return ((Number) o).doubleValue() != 0;
        // Other objects go by their trimmed text: "true" in any case, or "1", is true. So " TRUE "
        // gives true and "yes" gives false; a null value reads as false with wasNull set.
        String s = o.toString().trim();
        return Boolean.parseBoolean(s) || s.equals("1");
    }

    public byte getByte(int columnIndex) throws SQLException {
        // byte, short and int share kind 2 and are narrowed by the Number's own byteValue or
        // shortValue.
        return getNumber(columnIndex, 2).byteValue();
    }

    public short getShort(int columnIndex) throws SQLException {
        return getNumber(columnIndex, 2).shortValue();
    }

    public int getInt(int columnIndex) throws SQLException {
        return getNumber(columnIndex, 2).intValue();
    }

    public long getLong(int columnIndex) throws SQLException {
        // long reads through kind 4.
        return getNumber(columnIndex, 4).longValue();
    }

    public float getFloat(int columnIndex) throws SQLException {
        return getNumber(columnIndex, 1).floatValue();
    }

    public double getDouble(int columnIndex) throws SQLException {
        // double reads through kind 5 and float through kind 1, so a null column reads as 0.0.
        return getNumber(columnIndex, 5).doubleValue();
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        // The number is parsed from the getString text, so it keeps the text's digits and scale:
        // "1.50" gives scale 2. A null value returns null, not zero.
        String s = getString(columnIndex);
        if (s == null)
            return null;
        try {
            // Blanks around the text are dropped before parsing, so " 12.5 " reads as 12.5.
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            // Text that is not a decimal number, such as "abc", fails with the parse error as the
            // cause.
            throw new SQLException("Not a number: " + s, e);
        }
    }

    @Deprecated
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        BigDecimal d = getBigDecimal(columnIndex);
        // Rounds half up to the requested scale, so 2.345 at scale 2 gives 2.35 and 2.344 gives
        // 2.34.
        return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP);
    }

    public Date getDate(int columnIndex) throws SQLException {
        // All three date getters share getJavaDate and copy its whole millisecond count. So a Date
        // keeps the time of day and a Time keeps the day.
        java.util.Date d = getJavaDate(columnIndex);
        return d == null ? null : new Date(d.getTime());
    }

    public Time getTime(int columnIndex) throws SQLException {
        java.util.Date d = getJavaDate(columnIndex);
        return d == null ? null : new Time(d.getTime());
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        java.util.Date d = getJavaDate(columnIndex);
        return d == null ? null : new Timestamp(d.getTime());
    }

    /**
     * The dates are read in the JVM's time zone; the calendar is not used.
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return getDate(columnIndex);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return getTime(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return getTimestamp(columnIndex);
    }

    public Object getObject(int columnIndex) throws SQLException {
        Value value = getValue(columnIndex);
        // Returns the stored object as it is, with no kind conversion; a null value gives Java
        // null.
        return value.isNull() ? null : value.getObject();
    }

    /**
     * No user types exist here: the map is not used.
     */
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return getObject(columnIndex);
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object o = getObject(columnIndex);
        // No conversion is tried: the stored object must already be an instance of the type, so an
        // Integer asked for as Long fails. A null value passes as null.
        if (o == null || type.isInstance(o))
            return type.cast(o);
        throw new SQLException("The value of column " + columnIndex + " is not a " + type.getName());
    }

    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    public String getString(String columnLabel) throws SQLException {
        // Each label getter resolves the label once with findColumn, then reads by the index it
        // found.
        return getString(findColumn(columnLabel));
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    @Deprecated
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        // Resolves the label, then rounds as getBigDecimal(int, int) does.
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    public Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        // The Calendar forms that take a label go straight to the plain getters, so the calendar
        // is dropped as it is in the index forms.
        return getDate(findColumn(columnLabel));
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        // The map is dropped, as in getObject(int, Map).
        return getObject(findColumn(columnLabel));
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    public String getNString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        // Builds a new metadata object on each call, over the table's columns.
        return new SQLTableResultSetMetaData(table.getColumns());
    }

    /**
     * @return null: the table does not keep the statement that made it
     */
    public Statement getStatement() throws SQLException {
        return null;
    }

    public int getType() throws SQLException {
        return TYPE_SCROLL_INSENSITIVE;
    }

    public int getConcurrency() throws SQLException {
        // Read-only concurrency matches the update methods below, which all throw.
        return CONCUR_READ_ONLY;
    }

    public int getHoldability() throws SQLException {
        return HOLD_CURSORS_OVER_COMMIT;
    }

    /**
     * Fetch hints are accepted and ignored: the direction stays forward and the size stays 0.
     */
    public void setFetchDirection(int direction) throws SQLException {
    }

    public int getFetchDirection() throws SQLException {
        return FETCH_FORWARD;
    }

    public void setFetchSize(int rows) throws SQLException {
    }

    public int getFetchSize() throws SQLException {
        return 0;
    }

    public SQLWarning getWarnings() throws SQLException {
        // No warning is ever recorded, so this always returns null and clearWarnings has nothing
        // to clear.
        return null;
    }

    public void clearWarnings() throws SQLException {
    }

    public boolean rowUpdated() throws SQLException {
        // Rows never change through this result set, so the three row-change tests answer false.
        return false;
    }

    public boolean rowInserted() throws SQLException {
        return false;
    }

    public boolean rowDeleted() throws SQLException {
        return false;
    }

    public void close() throws SQLException {
        // Only the flag is set: the table is not closed and its cursor stays where it was. Methods
        // that skip checkOpen, such as getType and isClosed, keep working after close.
        closed = true;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return unwrap(this, iface);
    }

    /**
     * @return the object as the interface, as Wrapper.unwrap gives it
     */
    public static <T> T unwrap(Object wrapper, Class<T> iface) throws SQLException {
        // No inner object is unwrapped: the object itself is returned when it implements the
        // interface, and isWrapperFor makes the same test.
        if (iface.isInstance(wrapper))
            return iface.cast(wrapper);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    /**
     * The cursor-name and row-editing operations throw SQLFeatureNotSupportedException without
     * calling checkOpen, so they throw the same way after close.
     */
    public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }

    /**
     * Byte arrays, streams, references, large objects, arrays, URLs, row ids and XML cannot be
     * read.
     */
    public byte[] getBytes(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public byte[] getBytes(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public InputStream getAsciiStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public InputStream getAsciiStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Deprecated
    public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Deprecated
    public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public InputStream getBinaryStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public InputStream getBinaryStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Reader getCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Reader getCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Reader getNCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Reader getNCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Ref getRef(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Ref getRef(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Blob getBlob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Blob getBlob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Clob getClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Clob getClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public NClob getNClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public NClob getNClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Array getArray(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Array getArray(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public URL getURL(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public URL getURL(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public RowId getRowId(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public RowId getRowId(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public SQLXML getSQLXML(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }

    /**
     * Every update method throws, in line with the read-only concurrency.
     */
    public void updateNull(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNull(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateByte(int columnIndex, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateByte(String columnLabel, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateShort(int columnIndex, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateShort(String columnLabel, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateInt(int columnIndex, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateInt(String columnLabel, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateLong(int columnIndex, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateLong(String columnLabel, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateFloat(int columnIndex, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateFloat(String columnLabel, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateDouble(int columnIndex, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateDouble(String columnLabel, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateDate(int columnIndex, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateDate(String columnLabel, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateTime(int columnIndex, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateTime(String columnLabel, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateObject(int columnIndex, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateObject(String columnLabel, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateRef(int columnIndex, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateRef(String columnLabel, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(int columnIndex, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(String columnLabel, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(int columnIndex, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(String columnLabel, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(int columnIndex, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(String columnLabel, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateArray(int columnIndex, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateArray(String columnLabel, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateRowId(String columnLabel, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
