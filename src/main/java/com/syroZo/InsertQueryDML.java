package com.syroZo;

public class InsertQueryDML extends DML {
    void execute(Catalog catalog) throws Exception { throw new UnsupportedOperationException(); }
    public String getPrimaryTableName() { return null; }
}
