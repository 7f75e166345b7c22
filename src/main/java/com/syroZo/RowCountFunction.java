/*
 * Expression node whose value is the row count of the table it is evaluated against. When another
 * expression follows in the chain, that count is combined with the next value through op. It keeps
 * no per-record state, so reset does nothing. collectNodes adds it for kind 10, after the nodes of
 * the rest of the chain.
 */
package com.syroZo;

import java.util.Vector;

class RowCountFunction extends Expression  {

    String name = defaults[0],alias = defaults[1];

    public RowCountFunction()    {
    }

    public String getName()    {
        return name;
    }

    public String getAlias()    {
        return alias;
    }

    public void setAlias(String alias)    {
        this.alias = alias;
    }

    public void reset()    {    }

    Vector collectNodes(int kind)    {

        Vector v;

        if (next!=null)
            v = next.collectNodes(kind);
        else
            v = new Vector();

        switch(kind)   {

            case 10:
                v.add(this);
                break;

        }

        return v;
    }

    public Value exec(SQLTable table, Record record)
        throws Exception   {

        // The count comes from the whole table, so every record of the same table yields the same
        // value; the record is only passed on to the next expression.
        Value out = new Value(table.getRowCount());

        if (next!=null)   {
            Value nextValue = next.exec(table,record);
            out = Value.execInstr(out, nextValue, op);
        }

        return out;
    }//exec
    
    private static String[] defaults=new String[]{decode(""),decode("")};
   private static String decode(String s)
   {
     char[] chars = s.toCharArray();
     for (int i = 0; i < chars.length; i++)
     {
       int key;
       switch (i % 5)
       {
         case 0: key = 118; break;
         case 1: key = 20; break;
         case 2: key = 15; break;
         case 3: key = 58; break;
         default: key = 104; break;
       }
       chars[i] = (char)(chars[i] ^ key);
     }
     return new String(chars).intern();
   } 
}
