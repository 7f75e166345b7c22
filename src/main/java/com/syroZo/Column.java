package com.syroZo;

import java.io.Serializable;
import java.sql.Types;

import velvinex.database.types.MemoType;

/**
 * A column of a table: its name (kept in upper case), the alias of its table and the kind of its
 * values (see Value).
 */
public class Column implements Serializable, Cloneable {

    private String name;
    private String tableAlias = null;
    private int kind = 0;
    private Class columnClass = null;
    private int length = 0;
    private int decimalCount = 0;
    private String source = null;

    public Column(String name) {
        this.name = name.toUpperCase();
    }

    public Column(String name, int kind) {
        this(name);
        this.kind = kind;
    }

    public Column(String name, String tableAlias) {
        this(name);
        this.tableAlias = tableAlias;
    }

    public static int getKindFromSQLType(int sqlType) {
        switch (sqlType) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR:
            case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB:
                return 0;
            case Types.FLOAT: case Types.REAL:
                return 1;
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
                return 2;
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
                return 3;
            case Types.BIGINT:
                return 4;
            case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
                return 5;
            default:
                return 11;
        }
    }

    /**
     * @return the kind of the values of an SQL type name (VARCHAR, INT, DATE, ...), 11 for BOOLEAN
     * and BIT, -1 for an unknown name
     */
    public static int getKindFromTypeName(String typeName) {
        switch (typeName.trim().toUpperCase()) {
            case "VARCHAR": case "CHAR": case "TEXT": case "STRING":
                return 0;
            case "FLOAT": case "REAL":
                return 1;
            case "INT": case "INTEGER": case "SMALLINT": case "TINYINT":
                return 2;
            case "DATE": case "TIME": case "DATETIME": case "TIMESTAMP":
                return 3;
            case "BIGINT": case "LONG":
                return 4;
            case "DOUBLE": case "DECIMAL": case "NUMERIC":
                return 5;
            case "BOOLEAN": case "BIT":
                return 11;
            default:
                return -1;
        }
    }

    /**
     * @param columnClass the class of the values of an object column (kind 11), or null
     */
    public static int getSQLTypeFromKind(int kind, Class columnClass) {
        switch (kind) {
            case 0: return Types.VARCHAR;
            case 1: return Types.FLOAT;
            case 2: return Types.INTEGER;
            case 3: return Types.TIMESTAMP;
            case 4: return Types.BIGINT;
            case 5: return Types.DOUBLE;
            default:
                if (columnClass == Boolean.class) return Types.BOOLEAN;
                if (columnClass == MemoType.class) return Types.LONGVARCHAR;
                return Types.JAVA_OBJECT;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * @return the name, qualified by the table alias when there is one
     */
    public String getFullName() {
        return tableAlias == null ? name : tableAlias + "." + name;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getSQLType() {
        return getSQLTypeFromKind(kind, getColumnClass());
    }

    public boolean isObjectType() {
        return kind == 11;
    }

    public Class getColumnClass() {
        return columnClass != null ? columnClass : Value.classOf(kind);
    }

    public void setColumnClass(Class columnClass) {
        this.columnClass = columnClass;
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

    /**
     * @return the name of the table the column's values come from
     */
    public String getSource() {
        return source != null ? source : tableAlias;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Tells whether the column is one of those that "template.*" names; a null template names
     * every column.
     * @param suffix an ending of the template to leave out
     */
    public boolean correspondsTemplate(String template, String suffix) {
        if (template == null)
            return true;
        if (suffix.length() > 0 && template.endsWith(suffix))
            template = template.substring(0, template.length() - suffix.length());
        return tableAlias != null && tableAlias.equalsIgnoreCase(template);
    }

    /**
     * Columns are equal when their names are, and their table aliases are, where both have one.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Column))
            return false;
        Column c = (Column) o;
        return name.equals(c.name) && (tableAlias == null || c.tableAlias == null || tableAlias.equalsIgnoreCase(c.tableAlias));
    }

    public int hashCode() {
        return name.hashCode();
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public String toString() {
        return getFullName();
    }
}
