package com.syroZo;

import java.util.Hashtable;
import java.util.Vector;

import velvinex.utils.OtherUtils;

/**
 * Defines condition for checking, if value of given
 * expression is present in "one column" subquery.
 */
public class InSubqueryCond extends Condition {

    private Expression expression = null;
    private SubqueryFunc subqueryFunc = null;

    private Hashtable valueSet = null;
    private int valueKind = 0;
    private static String typeMismatchMessage = decode("");

    // Messages are stored XOR-encoded with a five-value rolling key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Default constructor.  
     * @param expression expression as basis for subquery 
     * @param func function for subquery 
     */
    public InSubqueryCond(Expression expression, SubqueryFunc func) {
        this.expression = expression;
        this.subqueryFunc = func;
    }

    /**
     * Gets, if record of given table matches condition.
     * @param table table with data to be verified
     * @param rec row in given table to check on
     * @return Boolean values of  true (condition match), false (doesn`t match) or null (unknown)
     */
    Boolean matches(SQLTable table, Record rec) throws Exception {
        if (valueSet == null) {
            SQLTable subqueryTable = subqueryFunc.getSubquerySQL().execute(table.getTableSpace());
            valueKind = subqueryTable.getColumns().get(0).getKind();
            valueSet = new Hashtable();
            for (subqueryTable.beforeFirst(); subqueryTable.hasNext(); ) {
                Value value = subqueryTable.next().getValue(0);
                valueSet.put(value, "");
            }
        }
        Value condValue = expression.exec(table, rec);
        if (condValue.getType() != this.valueKind)
            throw new Exception(typeMismatchMessage);
        if (condValue.isNull())
            return null;
        if (!valueSet.containsKey(condValue))
            return false;
        return true;
    }

    /**
     * Collects the items of the expression and of the subquery.
     * @param kind kind passed on to the expression and the subquery
     * @return combined list
     */
    Vector collectNodes(int kind) {
        Vector result = expression.collectNodes(kind);
        OtherUtils.copyList(result, subqueryFunc.collectNodes(kind));
        return result;
    }

    /**
     * Clears the cached subquery values.
     */
    void prepare() {
        valueSet = null;
        valueKind = 0;
    }
}
