/*
 * Wraps a SQL subquery so it can be evaluated as a single scalar function value inside an
 * expression. On the first exec it runs the subquery against the table space of the given table
 * and caches the first column of the first row, or a null value if no rows come back. Later exec
 * calls return the cached value until reset clears it. The function reports one fixed name for
 * both name and alias, and collectNodes exposes the subquery's select-item nodes for kind 14.
 */
package com.syroZo;

import java.util.Vector;

public class SubqueryFunc extends AbstractFunc {
  /**
   * Set once by the static initializer and returned by both getName and getAlias.
   */
  static String defaultName;
  static {
	String s = "";
	char[] c = s.toCharArray();
	int l = c.length;
	for (int i = 0; i < l; i++) {
	  c[i] = (char) (c[i] ^ (i % 5 == 0 ? 122 : (i % 5 == 1 ? 32 : (i % 5 == 2 ? 80 : (i % 5 == 3 ? 117 : 15)))));
	}
	s = new String(c).intern();
	defaultName=s;
  }
  private SQL subquery=null;
  /**
   * Null means not yet evaluated; otherwise it holds the result shared by all later exec calls.
   */
  private Value cachedValue=null;

  public SubqueryFunc(SQL sql) {
    subquery = sql;
  }
  public SQL getSubquerySQL() {
    return subquery;
  }
  public Value exec(SQLTable table, Record record) throws Exception {
    if (cachedValue == null) {
      // Storing the null value before the query runs means a subquery with no rows is not run
      // again; only reset clears it.
      cachedValue=Value.createNullValue(0);
      SQLTable tmpTable = subquery.execute(table.getTableSpace());
      if (tmpTable.getRowCount() > 0) {
        // Only column 0 of row 0 is used; any further rows or columns are ignored.
        cachedValue = tmpTable.getRecord(0).getValue(0);
      }
    }
    return cachedValue;
  }
  public void reset() {
    // Clearing the cache makes the next exec run the subquery again.
    cachedValue=null;
    super.reset();
  }
  /**
   * The alias is not stored, so getAlias keeps returning defaultName.
   */
  public void setAlias(String alias) {
    //do nothing
  }
  public String getName() {
    return defaultName;
  }
  public String getAlias() {
    return defaultName;
  }
  Vector collectNodes(int kind) {
    Vector res=new Vector();
    //14 selects subquery items
    if (kind == 14){
      Vector vec=subquery.getSelectItems();
      if (vec !=null){
        for (int i=0; i<vec.size(); i++) {
          Expression item=(Expression)vec.get(i);
          res.addAll(item.collectNodes(kind));
        }
      }
      res.add(this);
    }
    return res;
  }

}
