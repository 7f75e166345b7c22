/*
 * ColumnPair holds the two columns of a join condition and checks them against the two tables
 * being joined. A column counts as present in a table when that table's getColumns().get lookup
 * returns non-null. requireColumns demands that each column lie in at least one table,
 * rejectDuplicates demands that the pair split one column to each table, and resolve returns
 * whichever of the two a given table holds. Failures raise SQLEngineException built from a
 * messages prefix, a column's full name and the pair's toString().
 */
package com.syroZo;

/**
 * Column pair
 *
 */
class ColumnPair 
{
    private static String[] messages;

    /**
     * Fills the four message prefixes when the class loads; each entry passes through the same
     * character loop, whose XOR key depends on the position modulo 5.
     */
    static 
    {
        messages = new String[4];
        StringBuffer xx = new StringBuffer();
        char[] xx2 = xx.toString().toCharArray();
        int xx3 = xx2.length;
        for(int i=0; i<xx3; i++){
            char temp = xx2[i];
            switch(i%5){
                case 0:  temp ^= 28;  break;
                case 1:  temp ^= '~';  break;
                case 2:  temp ^= 'o';  break;
                case 3:  temp ^= 15;  break;
                default:  temp ^= 's';  break;
            }
            xx2[i] = temp;
        }
        messages[0] = new String(xx2).intern();
        xx = new StringBuffer();
        xx2 = xx.toString().toCharArray();
        xx3 = xx2.length;
        for(int i=0; i<xx3; i++){
            char temp = xx2[i];
            switch(i%5){
                case 0:  temp ^= 28;  break;
                case 1:  temp ^= '~';  break;
                case 2:  temp ^= 'o';  break;
                case 3:  temp ^= 15;  break;
                default:  temp ^= 's';  break;
            }
            xx2[i] = temp;
        }
        messages[1] = new String(xx2).intern();
        xx = new StringBuffer();
        xx2 = xx.toString().toCharArray();
        xx3 = xx2.length;
        for(int i=0; i<xx3; i++){
            char temp = xx2[i];
            switch(i%5){
                case 0:  temp ^= 28;  break;
                case 1:  temp ^= '~';  break;
                case 2:  temp ^= 'o';  break;
                case 3:  temp ^= 15;  break;
                default:  temp ^= 's';  break;
            }
            xx2[i] = temp;
        }
        messages[2] = new String(xx2).intern();
        xx = new StringBuffer();
        xx2 = xx.toString().toCharArray();
        xx3 = xx2.length;
        for(int i=0; i<xx3; i++){
            char temp = xx2[i];
            switch(i%5){
                case 0:  temp ^= 28;  break;
                case 1:  temp ^= '~';  break;
                case 2:  temp ^= 'o';  break;
                case 3:  temp ^= 15;  break;
                default:  temp ^= 's';  break;
            }
            xx2[i] = temp;
        }
        messages[3] = new String(xx2).intern();
    }

    /**
     * Both fields are always assigned by the constructor; toString and the error paths call
     * getFullName on them, so a null column would throw NullPointerException there.
     */
    Column left = null;
    Column right = null;

    /**
     * Constructor
     *
     * @param left The left column
     * @param right the right column
     */
    ColumnPair(Column left, Column right)
    {
        this.left = left;
        this.right = right;
    }

    /**
     * To string
     *
     * @return string value
     */
    public String toString()
    {
        // Joins both full names and serves as the label that ends every error message below.
        return(left.getFullName()+""+right.getFullName());
    }

    /**
     * Require available columns on the table join
     *
     * @param t1 First table
     * @param t2 Second table
     * @exception Exception a column is in neither table
     */
    void requireColumns(SQLTable t1, SQLTable t2)
        throws Exception
    {
        // Fails only when neither table finds the column; with left present in t1 alone, this
        // check passes.
        if((t1.getColumns().get(left) == null) && (t2.getColumns().get(left) == null))
            throw new SQLEngineException(messages[1]+left.getFullName()+messages[0]+toString());
        if((t1.getColumns().get(right) == null) && (t2.getColumns().get(right) == null))
            throw new SQLEngineException(messages[1]+right.getFullName()+messages[0]+toString());
    }

    /**
     * Require no duplicate columns on the join
     *
     * @param t1 First table
     * @param t2 Second table
     * @exception Exception a column is in both tables, or both columns are in one table
     */
    void rejectDuplicates(SQLTable t1, SQLTable t2)     
        throws Exception
    {
        // A column found in both tables breaks the one-column-per-table split, so it is rejected
        // with messages[2].
        if((t1.getColumns().get(left) != null) && (t2.getColumns().get(left) != null))
            throw new SQLEngineException(messages[2]+left.getFullName()+messages[0]+toString());
        if((t1.getColumns().get(right) != null) && (t2.getColumns().get(right) != null))
            throw new SQLEngineException(messages[2]+right.getFullName()+messages[0]+toString());
        // Both columns in the same table means the condition never links t1 to t2; example: left
        // and right both in t2 fail at the last check, while left in t1 and right in t2 pass all
        // four.
        if((t1.getColumns().get(left) != null) && (t1.getColumns().get(right) != null))
            throw new SQLEngineException(messages[3]+toString());
        if((t2.getColumns().get(left) != null) && (t2.getColumns().get(right) != null))
            throw new SQLEngineException(messages[3]+toString());
    }

    /**
     * Return the right column to use
     *
     * @param table Left table
     * @return Column 
     * @exception Exception
     */
    Column resolve(SQLTable table)
        throws Exception
    {
        Columns cols = table.getColumns();

        // Both lookups run before the choice, even when the left one already matched.
        Column c1 = cols.get(this.left);
        Column c2 = cols.get(this.right);

        // Prefers the left match; when the table holds neither column, c2 is null and null is
        // returned, so callers must check for it.
        if(c1 != null)
            return(c1);
        else 
            return(c2);
    }
}
