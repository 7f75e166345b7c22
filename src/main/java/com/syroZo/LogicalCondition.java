/*
 * Combines conditions with AND, OR or NOT, where a null result stands for unknown.
 */
package com.syroZo;

import java.util.Vector;

/**
 * AND and OR of conditions, or NOT of one, in SQL's three-valued logic.
 */
class LogicalCondition extends Condition {

    static final int AND = 0;
    static final int OR = 1;
    static final int NOT = 2;

    final int type;
    final Vector conditions;

    LogicalCondition(int type, Vector conditions) {
        this.type = type;
        this.conditions = conditions;
    }

    Boolean matches(SQLTable table, Record record) throws Exception {
        // NOT reads only the first condition, and an unknown result stays unknown.
        if (type == NOT) {
            Boolean b = ((Condition) conditions.get(0)).matches(table, record);
            return b == null ? null : !b;
        }
        boolean unknown = false;
        // A deciding result ends the loop at once and skips the later conditions: true decides OR
        // and false decides AND. So AND of (unknown, false) gives false.
        for (int i = 0; i < conditions.size(); i++) {
            Boolean b = ((Condition) conditions.get(i)).matches(table, record);
            if (b == null)
                unknown = true;
            else if (b == (type == OR))
                return b;
        }
        // With no deciding result, any unknown makes the whole unknown, as in AND of (true,
        // unknown). Otherwise AND is true and OR is false, and the same holds for an empty list.
        return unknown ? null : type == AND;
    }

    Vector collectNodes(int kind) {
        Vector nodes = new Vector();
        for (int i = 0; i < conditions.size(); i++)
            nodes.addAll(((Condition) conditions.get(i)).collectNodes(kind));
        return nodes;
    }

    void prepare() {
        for (int i = 0; i < conditions.size(); i++)
            ((Condition) conditions.get(i)).prepare();
    }
}
