package com.syroZo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * An in-memory catalog for registring and holding all tables/indexes created during runtime.
 */
public class Catalog {
    private static final int MEMORY_MODE = 0;
    private static final int SWAP_MODE = 1;

    private static int mode = MEMORY_MODE;
    static boolean initialized = false;

    private Hashtable tables = new Hashtable();
    private Hashtable hashIndexes = new Hashtable();

    private Hashtable attributes = new Hashtable();

    private static Hashtable functions = new Hashtable();

    private SimpleFuncs simpleFuncs = null;
    private RunningAggregate runningAggregate = null;
    private CountRows countRows = null;
    private MaxAggregate maxAggregate = null;
    private Accumulator accumulator = null;

    /**
     * catalog in-memory instance
     */
    static Catalog instance = new Catalog();

    private static String[] messages_res = {
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))
    };

    /**
     * register built-in functions
     */

    static {
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));
        functions.put(decrypt(toXorChars("")), decrypt(toXorChars("")));

        // create the state table with its initial record
        try {
            instance = new Catalog();
            String sql = decrypt(toXorChars(""));
            instance.executeUpdate(sql);
            SQLTable table = instance.getTable(messages_res[19]);
            Columns columns = new Columns();
            columns.add(new Column(messages_res[24]));
            columns.add(new Column(messages_res[25]));
            columns.add(new Column(messages_res[23]));
            Object[] values = new Object[3];
            values[0] = "";
            values[1] = decrypt(toXorChars(""));
            values[2] = decrypt(toXorChars(""));
            table.insert(columns, values);
        } catch (Exception ex) {
        }
    }

    /**
     * set an attribute of the catalog
     *
     * @param name name of the attribute
     * @param obj  the object to be saved
     */
    void setAttribute(String name, Object obj) {
        attributes.put(name, obj);
    }

    /**
     * get an attribute saved in the catalog
     *
     * @param name name of the attribute
     */
    Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Record getState() throws Exception {
        SQLTable table = instance.getTable(messages_res[19]);
        return table.getRecord(0);
    }

    /**
     * @hidden
     * clear all tables, hash indexes and attributes of the catalog
     */
    public void clear() {
        //clear tables and hash indexes
        Enumeration enumeration = tables.elements();
        while (enumeration.hasMoreElements()) {
            SQLTable table = (SQLTable) enumeration.nextElement();
            table.clear();
        }
        tables.clear();

        enumeration = hashIndexes.elements();
        while (enumeration.hasMoreElements()) {
            HashIndex index = (HashIndex) enumeration.nextElement();
            index.clear();
        }
        hashIndexes.clear();

        attributes.clear();
    }

    /**
     * @param value the row processed count from a DML statement
     */
    public void setRowProcessedCount(int value) {
        setAttribute(messages_res[15], new Integer(value));
    }

    /**
     * @return the row processed count
     */
    public int getRowProcessedCount() {
        Object value = getAttribute(messages_res[15]);
        if (value == null) return -1;
        return ((Integer) value).intValue();
    }

    /**
     * find a table by name
     * @param name table name
     * @return SQLTable reference if the table can be found,
     * null if not found
     */
    public SQLTable getTable(String name) {
        Object obj = tables.get(name.toUpperCase());
        if (obj != null) return (SQLTable) obj;
        else return null;
    }

    /**
     * @return a vector of table names
     */
    public Vector getTables() {
        Vector vector = new Vector();
        Enumeration enumeration = tables.keys();
        while (enumeration.hasMoreElements()) vector.add(enumeration.nextElement());
        return vector;
    }

    /**
     * register a table.
     * @param table table object
     * @param alias associate a name (table alias) for the table object
     */
    public void registerTable(SQLTable table, String alias) {
        tables.put(alias.toUpperCase(), table);
        table.setTableName(alias);
        table.setTableSpace(this);
    }

    /**
     * register a hash index
     */
    public void registerHashIndex(HashIndex index, String alias) throws Exception {
        /**
         * does the index with this alias already exist?
         */
        if (getHashIndex(alias) != null) {
            throw new Exception(messages_res[21] + alias + messages_res[20]);
        }
        hashIndexes.put(alias.toUpperCase(), index);
    }

    /**
     * find a hash index by name
     * @param name hash index name
     * @return HashIndex reference if the index can be found,
     * null if not found
     */
    public HashIndex getHashIndex(String name) {
        Object obj = hashIndexes.get(name.toUpperCase());
        if (obj != null) return (HashIndex) obj;
        else return null;
    }

    /**
     * @return the hash indexes of the catalog
     */
    Vector getHashIndexes() {
        return new Vector(hashIndexes.values());
    }

    /**
     * register a user-defined function.
     * @param functionName user function name
     * @param className Java class that implements the function
     */
    public static void registerFunction(String functionName, String className) throws Exception {
        if (functions.containsKey(functionName.toUpperCase())) {
            throw new Exception(messages_res[9] + functionName + messages_res[6]);
        }
        int pos = className.lastIndexOf(".");
        if (pos < 0) {
            throw new Exception(messages_res[7] + className + "");
        }
        String path = className.substring(0, pos);

        try {
            Class c = Class.forName(path);
        } catch (ClassNotFoundException ex) {
            throw new Exception(messages_res[10] + className + messages_res[11] + path + messages_res[8]);
        }

        functions.put(functionName.toUpperCase(), className);
    }

    /**
     * add a SQLTableListener
     * @param tableName name of a table
     * @param listener a SQLTableListener
     */
    public void addSQLTableListener(String tableName, SQLTableListener listener) throws Exception {
        SQLTable table = getTable(tableName);
        if (table == null) throw new Exception(messages_res[12] + tableName + messages_res[13]);
        table.addSQLTableListener(listener);
    }

    /**
     * remove an existing SQLTableListener
     * @param tableName name of a table
     * @param listener a SQLTableListener
     */
    public void removeSQLTableListener(String tableName, SQLTableListener listener) throws Exception {
        SQLTable table = getTable(tableName);
        if (table == null) throw new Exception(messages_res[12] + tableName + messages_res[13]);
        table.removeSQLTableListener(listener);
    }

    /**
     * drop a table
     * @param tableName table name
     */
    public void dropTable(String tableName) throws Exception {
        try {
            SQLTable table = (SQLTable) tables.get(tableName.toUpperCase());
            if (table != null) {
                table.clear();
            }
            tables.remove(tableName.toUpperCase());
        } catch (Exception ex) {
            throw new SQLEngineException(messages_res[4] + tableName + "");
        }
    }

    /**
     * drop a hash index
     * @param indexName hash index name
     */
    public void dropHashIndex(String indexName) throws Exception {
        try {
            hashIndexes.remove(indexName.toUpperCase());
        } catch (Exception ex) {
            throw new SQLEngineException(messages_res[14] + indexName + "");
        }
    }

    /**
     * drop hash indexes by a given table name
     * @param tableName the hash index listed by table name
     */
    public void dropHashIndexesByTableName(String tableName) throws Exception {
        try {
            Vector names = new Vector();
            Enumeration enumeration = hashIndexes.keys();
            while (enumeration.hasMoreElements()) {
                String indexName = (String) enumeration.nextElement();
                HashIndex hi = (HashIndex) hashIndexes.get(indexName);
                if (hi.getTableName().equalsIgnoreCase(tableName)) {
                    names.add(indexName);
                }
            }
            for (int i = 0; i < names.size(); i++) hashIndexes.remove(names.get(i));
        } catch (Exception ex) {
            throw new SQLEngineException(messages_res[5] + tableName + "");
        }
    }

    /**
     * Execute a SQL query
     * @param query SQL statement to be executed
     * @return Table reference of the result set
     */
    public SQLTable executeQuery(SQL query) throws Exception {
        return query.execute(this);
    }

    /**
     * Execute a SQL query
     * @param sql SQL statement to be executed
     * @return Table reference of the result set
     */
    public SQLTable executeQuery(String sql) throws Exception {
        return executeQuery(sql, null);
    }

    /**
     * Execute a SQL query with parameters
     * @param sql SQL statement to be executed
     * @param params parameter values to be substituted
     * in the SQL statement.
     * @return Table reference of the result set
     */
    public SQLTable executeQuery(String sql, Hashtable params) throws Exception {
        return prepareQuery(sql, params).execute(this);
    }

    /**
     * Execute an SQL update
     * @param query SQL statement to be executed
     * @return int value indicating the number of rows affected.
     */
    public int executeUpdate(DML query) throws Exception {
        query.execute(this);
        return getRowProcessedCount();
    }

    /**
     * Execute an SQL update
     * @param sql SQL statement to be executed
     * @return int value indicating the number of rows affected.
     */
    public int executeUpdate(String sql) throws Exception {
        return executeUpdate(sql, null);
    }

    /**
     * Execute an SQL update
     * @param sql SQL statement to be executed.
     * @param params parameter values to be substituted
     * in the SQL statement.
     * @return int value indicating the number of rows affected.
     */
    public int executeUpdate(String sql, Hashtable params) throws Exception {
        DML dml = prepareUpdate(sql, params);
        dml.execute(this);
        return getRowProcessedCount();
    }

    /**
     * Execute one or more SQL statements
     * @param sql SQL statements to be executed
     * @return result table for query statement only
     */
    public SQLTable execute(String sql) throws Exception {
        StringTokenizer st = new StringTokenizer(sql, ";");
        SQLTable result = null;
        if (st.countTokens() == 0) throw new SQLEngineException(messages_res[16]);
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            if (temp.trim().length() == 0) continue;
            if (messages_res[18].length() > 0 && temp.trim().startsWith(messages_res[18])) continue;
            DMLParser parser = new DMLParser(temp);
            parser.parse();
            int statementType = parser.getStatementType();
            // 0 marks a query, 1 an update
            if (statementType == 0) {
                SQL query = parser.getQuery();
                result = executeQuery(query);
            } else if (statementType == 1) {
                DML dml = parser.getDML();
                executeUpdate(dml);
            } else throw new SQLEngineException(messages_res[17]);
        }
        return result;
    }

    /**
     * Prepare a SQL statement
     * @param sql SQL statement to be executed.
     * SQL query does not use parameters.
     * @return SQL object reference to be executed with the
     * execute(Catalog catalog) method
     */
    public static SQL prepareQuery(String sql) throws Exception {
        return prepareQuery(sql, null);
    }

    /**
     * Prepare a SQL statement
     * @param sql SQL statement to be executed.
     * @param params parameter values to be substituted
     * in the SQL statement.
     * @return SQL object reference to be executed with the
     * execute(Catalog catalog) method
     */
    public static SQL prepareQuery(String sql, Hashtable params) throws Exception {
        DMLParser parser = new DMLParser(sql, params);
        parser.parse();
        if (parser.getStatementType() != 0) {
            throw new SQLEngineException(messages_res[22]);
        }
        return parser.getQuery();
    }

    /**
     * Prepare a SQL update that uses no parameters
     * @param sql SQL statement to be executed.
     * @return DML object reference to be executed with the
     * execute(Catalog catalog) method
     */
    public static DML prepareUpdate(String sql) throws Exception {
        return prepareUpdate(sql, null);
    }

    /**
     * Prepare a SQL update that uses parameters
     * @param sql SQL statement to be executed.
     * @param params parameter values to be substituted
     * @return DML object reference to be executed with the
     * execute(Catalog catalog) method
     */
    public static DML prepareUpdate(String sql, Hashtable params) throws Exception {
        DMLParser parser = new DMLParser(sql, params);
        parser.parse();
        if (parser.getStatementType() != 1) {
            throw new SQLEngineException(messages_res[3]);
        }
        return parser.getDML();
    }

    static Class getFunctionClass(String name) throws Exception {
        Object obj = functions.get(name.toUpperCase());
        if (obj == null)
            throw new Exception(messages_res[1] + name + messages_res[2]);
        else
            return Class.forName((String) obj);
    }

    static Object getFunctionValue(String name) throws Exception {
        Object obj = functions.get(name.toUpperCase());
        if (obj == null)
            throw new Exception(messages_res[1] + name + messages_res[0]);
        else {
            Object function = null;
            try {
                function = Class.forName((String) obj);
            } catch (Exception ex) {
                // keep the class name if the class cannot be loaded
                function = obj;
            }
            return function;
        }
    }

    static String[] getFunctionNames() {
        String[] names = new String[functions.size()];
        Enumeration enumeration = functions.keys();
        int i = 0;
        while (enumeration.hasMoreElements()) {
            names[i] = (String) enumeration.nextElement();
            i++;
        }
        return names;
    }

    public static boolean isMemoryMode() {
        return (mode == MEMORY_MODE);
    }

    public static boolean isSwapMode() {
        return (mode == SWAP_MODE);
    }

    public static void setMemoryMode() {
        mode = MEMORY_MODE;
    }

    public static void setSwapMode() {
        mode = SWAP_MODE;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= '?';
        return chars;
    }

    private static String decrypt(char[] s) {
        int len = s.length;
        char[] result = s;
        for (int i = 0; len > i; i++) {
            result[i] ^= switch (i % 5) {
                case 0 -> 'R';
                case 1 -> '\031';
                case 2 -> 'E';
                case 3 -> 'S';
                default -> '?';
            };

        }
        return new String(result).intern();
    }
}
