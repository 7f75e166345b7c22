package com.syroZo;

/**
 * A change of one row of an SQLTable: 0 inserted, 1 updated, 2 deleted.
 */
public class RecordEvent {

    private final int id;
    private final Record oldRec;
    private final Record rec;
    private final int changeType;

    public RecordEvent(int id, Record rec, int changeType) {
        this(id, null, rec, changeType);
    }

    public RecordEvent(int id, Record oldRec, Record rec, int changeType) {
        this.id = id;
        this.oldRec = oldRec;
        this.rec = rec;
        this.changeType = changeType;
    }

    /**
     * @return the row number in the table, -1 for an inserted row
     */
    public int getID() {
        return id;
    }

    public Record getRec() {
        return rec;
    }

    /**
     * @return the row before an update
     */
    public Record getOldRec() {
        return oldRec;
    }

    public int getChangeType() {
        return changeType;
    }

    public boolean isInserted() {
        return changeType == 0;
    }

    public boolean isUpdated() {
        return changeType == 1;
    }

    public boolean isDeleted() {
        return changeType == 2;
    }
}
