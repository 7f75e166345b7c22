/*
 * Decides an SQL comparison between two expressions. matches evaluates the left and then the right
 * expression for one record, returns null when either value is null, and otherwise maps
 * Value.compareTo's sign onto the operator. prepare resets both sides before another pass over the
 * rows.
 */
package com.syroZo;

import java.util.Vector;

/**
 * A comparison of two expressions: =, <>, <, >, <= or >=. It is unknown (null) where either
 * value is null.
 */
class CompareCondition extends Condition {

    final Expression left;
    final String operator;
    final Expression right;

    CompareCondition(Expression left, String operator, Expression right) {
        this.left = left;
        // Storing "!=" as "<>" lets the switch in matches handle both spellings with one case.
        this.operator = operator.equals("!=") ? "<>" : operator;
        this.right = right;
    }

    Boolean matches(SQLTable table, Record record) throws Exception {
        Value a = left.exec(table, record);
        Value b = right.exec(table, record);
        // SQL's unknown result: a null on either side yields null rather than false, whatever the
        // operator.
        if (a.isNull() || b.isNull())
            return null;
        int c = a.compareTo(b);
        switch (operator) {
            case "=": return c == 0;
            case "<>": return c != 0;
            case "<": return c < 0;
            case ">": return c > 0;
            case "<=": return c <= 0;
            // The parser passes only the seven comparison operators, so the remaining case here is
            // ">=".
            default: return c >= 0;
        }
    }

    Vector collectNodes(int kind) {
        Vector nodes = left.collectNodes(kind);
        nodes.addAll(right.collectNodes(kind));
        return nodes;
    }

    void prepare() {
        left.reset();
        right.reset();
    }
}
