package com.syroZo;

import java.util.Vector;

public class InsertDML extends DML {

    Columns columns = null;
    Vector values = null;
    String tableName = null;
    private static String[] errorMessages = new String[] {
                    decode(""),
                    decode("")};

    // Messages are stored XOR-encoded with a five-value rolling key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Default constructor.  
     * @param columns columns where data would go into
     * @param values  values associated with columns
     * @param tableName table name of where data goes into
     */
    public InsertDML(Columns columns, Vector values, String tableName) {
        this.columns = columns;
        this.values = values;
        this.tableName = tableName;
    }

    /**
     * Constructor omitting <code>columns</code> parameter.  
     * @param values  values associated with columns
     * @param tableName table name of where data goes into
     */
    public InsertDML(Vector values, String tableName) {
        this.values = values;
        this.tableName = tableName;
    }

    /**
     * Inserts rows into table.
     * @param catalog  catalog as environment of execution
     */
    void execute(Catalog catalog) throws Exception {
        SQLTable targetTable = catalog.getTable(tableName);
        if (targetTable == null)
            throw new SQLEngineException(errorMessages[1] + tableName + errorMessages[0]);
        int insertedCount = 0, count = 0;
        if (columns != null)
            count = targetTable.insertExpressions(columns, values);
        else
            count = targetTable.insertExpressions(targetTable.getColumns(), values);
        insertedCount += count;
        catalog.setRowProcessedCount(insertedCount);
    }

    public String getPrimaryTableName() {
        return tableName;
    }

    public Vector getFuncs() {
        return values;
    }
}
