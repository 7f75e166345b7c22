package com.syroZo;

/**
 * Listens to the rows inserted, updated and deleted in an SQLTable.
 */
public interface SQLTableListener {

    void recordChanged(RecordEvent event) throws Exception;
}
