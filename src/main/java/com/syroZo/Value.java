package com.syroZo;

import java.io.Serializable;
import java.util.Date;

import velvinex.utils.DateFormatter;

/**
 * A typed value of the engine. Its kind is one of 0 string, 1 float, 2 int, 3 date, 4 long,
 * 5 double, 11 object (Boolean, MemoType, ...). A null value keeps a kind.
 */
public class Value implements Serializable {

    private static final DateFormatter defaultFormatter = new DateFormatter();

    private Object value;
    private int type;

    /**
     * @param obj a String, Float, Integer, Date, Long, Double or other object; null or NullValue
     * gives a null string value
     */
    public Value(Object obj) {
        if (obj instanceof NullValue)
            obj = null;
        value = obj;
        type = obj == null ? 0 : kindOf(obj.getClass());
    }

    public static Value createNullValue(int kind) {
        Value v = new Value(null);
        v.type = kind;
        return v;
    }

    /**
     * @return the kind of the values of a class
     */
    static int kindOf(Class c) {
        if (c == String.class) return 0;
        if (c == Float.class) return 1;
        if (c == Integer.class) return 2;
        if (Date.class.isAssignableFrom(c)) return 3;
        if (c == Long.class) return 4;
        if (c == Double.class) return 5;
        return 11;
    }

    /**
     * @return the class of the values of a kind
     */
    static Class classOf(int kind) {
        switch (kind) {
            case 0: return String.class;
            case 1: return Float.class;
            case 2: return Integer.class;
            case 3: return Date.class;
            case 4: return Long.class;
            case 5: return Double.class;
            default: return Object.class;
        }
    }

    public int getType() {
        return type;
    }

    public boolean isNull() {
        return value == null;
    }

    /**
     * @return the value, NullValue for a null one
     */
    public Object getObject() {
        return value == null ? NullValue.getNullValue() : value;
    }

    public Class getValueClass() {
        return value == null ? classOf(type) : value.getClass();
    }

    public String getString() {
        return value == null ? null : value.toString();
    }

    private boolean isNumeric() {
        return type == 1 || type == 2 || type == 4 || type == 5;
    }

    /**
     * Converts this value to another kind, strings to dates through the formatter.
     */
    public void convertType(int kind, DateFormatter formatter) throws SQLEngineException {
        if (kind == type || kind == 11) {
            type = kind;
            return;
        }
        if (value != null)
            value = convert(value, kind, formatter == null ? defaultFormatter : formatter);
        type = kind;
    }

    private static Object convert(Object obj, int kind, DateFormatter formatter) throws SQLEngineException {
        try {
            if (kind == 0)
                return obj instanceof Date ? formatter.getFirstDateFormat().format((Date) obj) : obj.toString();
            if (kind == 3) {
                if (obj instanceof String) return formatter.parseDate(((String) obj).trim());
                if (obj instanceof Long) return new Date(((Long) obj).longValue());
            } else if (obj instanceof Number || obj instanceof String) {
                String s = obj.toString().trim();
                switch (kind) {
                    case 1: return obj instanceof Number ? Float.valueOf(((Number) obj).floatValue()) : Float.valueOf(s);
                    case 2: return obj instanceof Number ? Integer.valueOf(((Number) obj).intValue()) : Integer.valueOf(s);
                    case 4: return obj instanceof Number ? Long.valueOf(((Number) obj).longValue()) : Long.valueOf(s);
                    case 5: return obj instanceof Number ? Double.valueOf(((Number) obj).doubleValue()) : Double.valueOf(s);
                }
            }
        } catch (Exception e) {
            throw new SQLEngineException("Can't convert '" + obj + "' to kind " + kind + ": " + e.getMessage());
        }
        throw new SQLEngineException("Can't convert " + obj.getClass().getName() + " '" + obj + "' to kind " + kind);
    }

    /**
     * @return the kind of the result of an arithmetic operation on two kinds
     */
    private static int resultKind(int a, int b) {
        if (a == 5 || b == 5) return 5;
        if (a == 1 || b == 1) return 1;
        if (a == 4 || b == 4) return 4;
        return 2;
    }

    /**
     * Applies an arithmetic operation: 2 is +, 3 is -, 4 is *, 5 is /.
     * A string added to a value joins their texts; a null operand gives a null value.
     */
    public static Value execInstr(Value a, Value b, int op) throws SQLEngineException {
        if (op == 2 && (a.type == 0 || b.type == 0)) {
            if (a.isNull() || b.isNull())
                return createNullValue(0);
            return new Value(a.getString() + b.getString());
        }
        if (!a.isNumeric() || !b.isNumeric())
            throw new SQLEngineException("Can't apply an arithmetic operation to " + a + " and " + b);
        int kind = resultKind(a.type, b.type);
        if (a.isNull() || b.isNull())
            return createNullValue(kind);
        Number x = (Number) a.value, y = (Number) b.value;
        switch (kind) {
            case 2: {
                int p = x.intValue(), q = y.intValue();
                if (op == 5 && q == 0) throw new SQLEngineException("Division by zero");
                return new Value(op == 2 ? p + q : op == 3 ? p - q : op == 4 ? p * q : p / q);
            }
            case 4: {
                long p = x.longValue(), q = y.longValue();
                if (op == 5 && q == 0) throw new SQLEngineException("Division by zero");
                return new Value(op == 2 ? p + q : op == 3 ? p - q : op == 4 ? p * q : p / q);
            }
            case 1: {
                float p = x.floatValue(), q = y.floatValue();
                return new Value(op == 2 ? p + q : op == 3 ? p - q : op == 4 ? p * q : p / q);
            }
            default: {
                double p = x.doubleValue(), q = y.doubleValue();
                return new Value(op == 2 ? p + q : op == 3 ? p - q : op == 4 ? p * q : p / q);
            }
        }
    }

    /**
     * Compares two non-null values; a string compared with a value of another kind is first
     * converted to that kind.
     */
    public int compareTo(Value other) throws SQLEngineException {
        Value a = this, b = other;
        if (a.type != b.type) {
            if (a.type == 0) {
                a = new Value(a.value);
                a.convertType(b.type, null);
            } else if (b.type == 0) {
                b = new Value(b.value);
                b.convertType(a.type, null);
            }
        }
        if (a.isNumeric() && b.isNumeric()) {
            Number x = (Number) a.value, y = (Number) b.value;
            if ((a.type == 2 || a.type == 4) && (b.type == 2 || b.type == 4))
                return Long.compare(x.longValue(), y.longValue());
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a.type == 3 && b.type == 3)
            return Long.compare(((Date) a.value).getTime(), ((Date) b.value).getTime());
        if (a.value instanceof Comparable && a.value.getClass().isInstance(b.value))
            return ((Comparable) a.value).compareTo(b.value);
        throw new SQLEngineException("Can't compare " + a + " with " + b);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Value))
            return false;
        Value v = (Value) o;
        if (type != v.type)
            return false;
        if (value == null || v.value == null)
            return value == v.value;
        if (type == 3)
            return ((Date) value).getTime() == ((Date) v.value).getTime();
        return value.equals(v.value);
    }

    public int hashCode() {
        if (value == null)
            return type;
        return type == 3 ? Long.hashCode(((Date) value).getTime()) : value.hashCode();
    }

    public String toString() {
        return getObject().toString();
    }

    /**
     * @return a text telling the kind and the value, equal for equal values
     */
    public String toString2() {
        return type + ":" + (value == null ? "null" : type == 3 ? String.valueOf(((Date) value).getTime()) : value.toString());
    }
}
