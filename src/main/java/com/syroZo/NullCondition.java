/*
 * Tests whether an expression's value is null, or not null when negated. The answer is always true
 * or false, never unknown.
 */
package com.syroZo;

import java.util.Vector;

/**
 * "expression IS [NOT] NULL".
 */
class NullCondition extends Condition {

    private final Expression expression;
    private final boolean negated;

    NullCondition(Expression expression, boolean negated) {
        this.expression = expression;
        this.negated = negated;
    }

    Boolean matches(SQLTable table, Record record) throws Exception {
        // The result is true when null-ness differs from negated, so IS NOT NULL of a null value
        // gives false.
        return expression.exec(table, record).isNull() != negated;
    }

    Vector collectNodes(int kind) {
        return expression.collectNodes(kind);
    }

    void prepare() {
        expression.reset();
    }
}
