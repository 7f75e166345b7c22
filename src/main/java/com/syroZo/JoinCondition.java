package com.syroZo;

import java.util.Vector;

/**
 * The JoinCondition class represents the join
 * condition between two tables.<br>
 * A join condition is defined as a sequence of
 * pairs of joined columns.<br>
 */
class JoinCondition  {

    Vector pairs = new Vector();

    public static int INNER_JOIN       = 0;
    public static int FULL_OUTER_JOIN  = 1;
    public static int LEFT_OUTER_JOIN  = 2;
    public static int RIGHT_OUTER_JOIN = 3;

    int joinType = INNER_JOIN;

    public JoinCondition(int joinType)    {
        this.joinType = joinType;
    }

    public JoinCondition()    {   }


    public void add(Column col1, Column col2)    {
        pairs.add(new ColumnPair(col1, col2));
    }

    public void add(ColumnPair pair)    {
        pairs.add(pair);
    }

    ColumnPair getPair(int i)   {
        return (ColumnPair)pairs.get(i);
    }

    int getJoinType()   {
        return joinType;
    }

    void setJoinType(int joinType)   {
        this.joinType = joinType;
    }

    /**
     * Returns the number of pair-wise column references
     */
    public int size()    {
        return pairs.size();
    }

    /**
     * Resolves every column pair against the given table and
     * collects the resulting columns.
     * @param table the table to resolve the pairs against
     * @return the resolved columns
     */
    public Columns getOwnedCols(SQLTable table)
          throws Exception   {
        Columns ownedColumns = new Columns();
        Column col;
        ColumnPair joinPair;
        for(int i=0;i<pairs.size();i++)   {
            joinPair = (ColumnPair)pairs.get(i);

            col = joinPair.resolve(table);
            try   {
                ownedColumns.add(col);
            }
            catch(Exception e)  {
                throw new SQLEngineException(strings[0]+col.getFullName()+
                    strings[1]+this.toString());
            }
        }//next

        return ownedColumns;
    }//getOwnedCols

    /**
     * Checks every column pair for names unknown to the given tables.
     * @param table the table to check
     * @param other the table to check against
     */
    public void checkForUnknownNames(SQLTable table, SQLTable other)
        throws Exception   {

            for(int i=0;i<size();i++)
                ((ColumnPair)pairs.get(i)).requireColumns(table, other);
    }

    public void checkForAmbiguousNames(SQLTable table1, SQLTable table2)
            throws Exception   {

        for(int i=0;i<size();i++)
            ((ColumnPair)pairs.get(i)).rejectDuplicates(table1, table2);
    }


    public String toString()   {

        String out = "";

        for(int i=0;i<size();i++)   {

            out += pairs.get(i);
            if (i<size()-1)   out += strings[2];
        }//next

        return out;
    }

    public static void main(String[] args)    {
        new JoinCondition();
    }
    
    private static String[] strings=new String[]{decode(""),decode(""),decode("")};
   private static String decode(String s)
   {
     char[] chars = s.toCharArray();
     for (int i = 0; i < chars.length; i++)
     {
       int key;
       switch (i % 5)
       {
         case 0: key = 31; break;
         case 1: key = 119; break;
         case 2: key = 78; break;
         case 3: key = 45; break;
         default: key = 36; break;
       }
       chars[i] = (char)(chars[i] ^ key);
     }
     return new String(chars).intern();
   } 
}
