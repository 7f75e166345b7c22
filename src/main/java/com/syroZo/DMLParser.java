package com.syroZo;

import java.util.Hashtable;

public class DMLParser {
    public DMLParser(String sql) { }
    public DMLParser(String sql, Hashtable params) { }
    public void parse() throws SQLEngineException { throw new SQLEngineException("todo"); }
    public int getStatementType() { return -1; }
    public SQL getQuery() { return null; }
    public DML getDML() { return null; }
}
