/*
 * Pairs a target column with the expression whose value an UPDATE writes into it, both fixed when
 * the object is built.
 */
package com.syroZo;

/**
 * One "column = expression" of an UPDATE statement.
 */
class UpdateAssignment {

    private final Column column;
    private final Expression expression;

    UpdateAssignment(Column column, Expression expression) {
        this.column = column;
        this.expression = expression;
    }

    Column getColumn() {
        return column;
    }

    Expression getExpression() {
        return expression;
    }
}
