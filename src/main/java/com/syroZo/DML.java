package com.syroZo;

import java.util.HashSet;
import java.util.Set;

/**
 * A statement that changes the catalog or its tables; Catalog.getRowProcessedCount tells how
 * many rows it changed.
 */
public abstract class DML {

    abstract void execute(Catalog catalog) throws Exception;

    public abstract String getPrimaryTableName();

    /**
     * @return the names of the tables the statement reads or changes
     */
    public Set getUsedTableNames() {
        Set names = new HashSet();
        names.add(getPrimaryTableName());
        return names;
    }
}
