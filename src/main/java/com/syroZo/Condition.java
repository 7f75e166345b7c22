package com.syroZo;

import java.io.Serializable;
import java.util.Vector;

/**
 * A condition on the records of a table: true, false, or null where it is unknown.
 */
abstract class Condition implements Serializable {

    abstract Boolean matches(SQLTable table, Record record) throws Exception;

    abstract Vector collectNodes(int kind);

    /**
     * Makes the condition ready for another pass over the rows.
     */
    void prepare() {
    }
}
