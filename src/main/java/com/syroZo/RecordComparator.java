/*
 * Orders raw records, given as ArrayLists of values, by a list of sort items, and serves as a
 * java.util.Comparator. The constructor turns each item into a column index, taken either from a
 * 1-based position or by looking up the named column, and stores its direction beside it. compare
 * walks those indexes in order, and the first column that differs decides. Failures while
 * comparing are not thrown; they are stored in errorMessage and the pair is reported as equal.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Compares records by the columns given in a set of sort items.<br>
 * The column positions are resolved in advance on construction.
 */
class RecordComparator implements Comparator  {

    private Columns columns=null;
    private int positions[]=null;
    private boolean ascending[]=null;

    /**
     * Holds the message of the latest failure inside compare; nothing here ever clears it.
     */
    String errorMessage=null;

    RecordComparator(SQLTable table, SortItems items)
        throws Exception   {
        columns = table.getColumns();
        positions=new int[items.size()];
        ascending = new boolean[items.size()];
        for(int i=0;i<positions.length;i++)   {
            ascending[i] = items.get(i).ascending;

            if (items.isByPosition())   {

                // Sort positions are 1-based. With three columns, position 1 maps to index 0,
                // while positions 0 and 4 map to -1 and 3 and are rejected.
                int pos = items.get(i).position - 1;
                if (pos<0 || pos>=columns.size())
                    throw new SQLEngineException(strings[0]+
                        items.get(i).position+strings[1]);

                positions[i] = pos;
            }
            else
                positions[i]  =  columns.getColumnPos(items.get(i).column);
        }//next
    }//OrderCriteria

    public int compare(Object arecord, Object brecord) {

            // Each call wraps both rows in new Record objects over the table's columns, so the
            // arguments must be ArrayLists.
            Record record_a = new Record(columns, (ArrayList) arecord);
            Record record_b = new Record(columns, (ArrayList) brecord);

            int out = 0;
            for(int i=0;i<positions.length;i++)   {

                boolean increasing = ascending[i];
                try   {
                    Value a = record_a.getValue(positions[i]);
                    Value b = record_b.getValue(positions[i]);

                    // Nulls sort last whatever the direction. A null gets placed after any
                    // non-null value, and the early return skips the descending negation. Two
                    // nulls tie, so the next sort item is tried.
                    if (a.isNull() && b.isNull()) out = 0;
                    else if (b.isNull()) return -1;
                    else if (a.isNull()) return +1;
                    else
                        out = a.compareTo(b);
                }
                catch(Exception e)   {
                    errorMessage = e.getMessage();
                    return 0;
                }

                if (out!=0)   {
                    // A descending item flips the sign, so a negative comparison result becomes
                    // positive and the larger value comes first.
                    if (!increasing) return -out;
                    else return out;
                }//fi(out!=0)

            }//next(i)

        // Reached when every item ties or there are no items, giving 0.
        return out;
    }//compare

    public boolean equals(Object o)   {
        // Equality is identity, so two comparators built from the same items are not equal.
        return this == o;
    }
    private static String[] strings=new String[]{decode(""),decode("")};
   private static String decode(String s)
   {
     char[] chars = s.toCharArray();
     for (int i = 0; i < chars.length; i++)
     {
       int key;
       switch (i % 5)
       {
         case 0: key = 126; break;
         case 1: key = 24; break;
         case 2: key = 17; break;
         case 3: key = 51; break;
         default: key = 28; break;
       }
       chars[i] = (char)(chars[i] ^ key);
     }
     return new String(chars).intern();
   } 
}
