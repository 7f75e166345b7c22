package com.syroZo;

public class CreateTableDML extends DML {
    void execute(Catalog catalog) throws Exception { throw new UnsupportedOperationException(); }
    public String getPrimaryTableName() { return null; }
    public Columns getCols() { return null; }
}
