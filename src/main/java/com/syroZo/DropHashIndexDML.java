/*
 * Drops a hash index by name. An unknown name fails with SQLEngineException; a known index is
 * emptied, then removed from the catalog, and the processed-row count is set to 0.
 */
package com.syroZo;

import java.util.HashSet;
import java.util.Set;

/**
 * DROP HASH INDEX index
 */
public class DropHashIndexDML extends DML {

    private final String indexName;

    DropHashIndexDML(String indexName) {
        this.indexName = indexName;
    }

    void execute(Catalog catalog) throws Exception {
        HashIndex index = catalog.getHashIndex(indexName);
        if (index == null)
            throw new SQLEngineException("Unknown hash index " + indexName);
        index.clear();
        catalog.dropHashIndex(indexName);
        catalog.setRowProcessedCount(0);
    }

    /**
     * @return null: the statement names no table
     */
    public String getPrimaryTableName() {
        return null;
    }

    public Set getUsedTableNames() {
        // A new, empty set on each call, since the statement reads no table.
        return new HashSet();
    }
}
