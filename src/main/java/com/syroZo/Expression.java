package com.syroZo;

import java.io.Serializable;
import java.util.Vector;

/**
 * A node of an expression tree. A node combines its own value with the value of the chained
 * node "next" by the operator "op" (see Value.execInstr); a function node works on "inner".
 * collectNodes(kind) gathers the nodes of a kind: 10 aggregates, 11 column references,
 * 12 plain items, 14 subqueries, 15 column templates.
 */
public abstract class Expression implements Serializable {

    Expression next = null;
    int op = 0;
    Expression inner = null;

    public abstract String getName();

    public abstract String getAlias();

    public abstract void setAlias(String alias);

    public abstract Value exec(SQLTable table, Record record) throws Exception;

    abstract Vector collectNodes(int kind);

    void addInsideFunc(Expression e) throws Exception {
        inner = e;
    }

    /**
     * Clears what the node has gathered over the rows, with its inner and next nodes.
     */
    public void reset() {
        if (inner != null)
            inner.reset();
        if (next != null)
            next.reset();
    }

    static void resetAllFunc(Vector expressions) {
        for (int i = 0; i < expressions.size(); i++)
            ((Expression) expressions.get(i)).reset();
    }
}
