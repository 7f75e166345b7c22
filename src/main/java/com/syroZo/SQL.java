package com.syroZo;

import java.util.Set;
import java.util.Vector;

/**
 * A query: run on a catalog, it gives a table.
 */
public abstract class SQL {

    abstract SQLTable execute(Catalog catalog) throws Exception;

    /**
     * @return the names of the tables the query reads
     */
    public abstract Set getUsedTableNames();

    /**
     * @return the expressions of the select list, or null
     */
    Vector getSelectItems() {
        return null;
    }
}
