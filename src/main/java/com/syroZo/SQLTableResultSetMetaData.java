/*
 * Answers JDBC column-description queries for a result from its Columns list. Each per-column
 * method first passes its 1-based index through column(), so an index out of range throws
 * SQLException rather than returning an answer. Length, scale, name, table, SQL type and Java
 * class come from the Column. Properties the engine does not track get fixed answers: not
 * auto-increment, searchable, nullable and read-only.
 */
package com.syroZo;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The description of the columns of an SQLTableResultSet.
 */
class SQLTableResultSetMetaData implements ResultSetMetaData {

    private final Columns columns;

    SQLTableResultSetMetaData(Columns columns) {
        this.columns = columns;
    }

    /**
     * Maps the 1-based JDBC index to the 0-based list: with 3 columns, 0 and 4 throw, and 3
     * returns get(2).
     */
    private Column column(int column) throws SQLException {
        if (column < 1 || column > columns.size())
            throw new SQLException("No column " + column + " in the result");
        return columns.get(column - 1);
    }

    public int getColumnCount() throws SQLException {
        return columns.size();
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        // Called only for its range check, so a bad index throws instead of returning false.
        column(column);
        return false;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        return column(column).getKind() == 0;
    }

    public boolean isSearchable(int column) throws SQLException {
        column(column);
        return true;
    }

    public boolean isCurrency(int column) throws SQLException {
        column(column);
        return false;
    }

    public int isNullable(int column) throws SQLException {
        column(column);
        return columnNullable;
    }

    public boolean isSigned(int column) throws SQLException {
        int kind = column(column).getKind();
        return kind == 1 || kind == 2 || kind == 4 || kind == 5;
    }

    /**
     * @return the column's length, 0 where it is not known
     */
    public int getColumnDisplaySize(int column) throws SQLException {
        // Precision reads the same length, so the display size and the precision of a column
        // always agree.
        return column(column).getLength();
    }

    public String getColumnLabel(int column) throws SQLException {
        // No alias is kept, so the label is the column name.
        return column(column).getName();
    }

    public String getColumnName(int column) throws SQLException {
        return column(column).getName();
    }

    public String getSchemaName(int column) throws SQLException {
        column(column);
        return "";
    }

    public int getPrecision(int column) throws SQLException {
        return column(column).getLength();
    }

    public int getScale(int column) throws SQLException {
        return column(column).getDecimalCount();
    }

    public String getTableName(int column) throws SQLException {
        String source = column(column).getSource();
        // A column with no source table gets "" rather than null.
        return source == null ? "" : source;
    }

    public String getCatalogName(int column) throws SQLException {
        column(column);
        return "";
    }

    public int getColumnType(int column) throws SQLException {
        return column(column).getSQLType();
    }

    public String getColumnTypeName(int column) throws SQLException {
        // JDBCType.valueOf throws IllegalArgumentException if the column's type code is not a
        // java.sql.Types constant.
        return JDBCType.valueOf(getColumnType(column)).getName();
    }

    public boolean isReadOnly(int column) throws SQLException {
        column(column);
        return true;
    }

    public boolean isWritable(int column) throws SQLException {
        column(column);
        return false;
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        column(column);
        return false;
    }

    public String getColumnClassName(int column) throws SQLException {
        return column(column).getColumnClass().getName();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return SQLTableResultSet.unwrap(this, iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // This checks only this object itself, not anything it wraps.
        return iface.isInstance(this);
    }
}
