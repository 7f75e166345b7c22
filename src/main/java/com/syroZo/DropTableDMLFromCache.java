package com.syroZo;

/**
 * DROP TABLE table FROM CACHE: forgets the catalog's copy of a table, so that it is read again.
 */
public class DropTableDMLFromCache extends DropTableDML {

    DropTableDMLFromCache(String tableName) {
        super(tableName);
    }
}
