/*
 * Keeps a running combination of the values an inner expression yields over successive exec calls,
 * one call per record, and combines that total with any following expression through op. The total
 * lives in accumulated and survives between calls until reset sets it back to null, so a new pass
 * over the records needs a reset first.
 */
package com.syroZo;

import java.util.Vector;

/**
 * An Accumulator is a function which takes as an argument
 * another function and computes the accumulated value of the
 * inner function.
 */
class Accumulator extends Expression  {

    String name = defaultName, alias=defaultName;
    /**
     * Running total; Java null means exec has not run since construction or the last reset, so the
     * next value is taken as it is.
     */
    Value accumulated = null;

    public Accumulator(Expression cur)
    throws Exception   {
        addInsideFunc(cur);
    }

    public String getName()   {
        return name;
    }

    public String getAlias()   {
        return alias;
    }

    public void setAlias(String alias)   {
        this.alias = alias;
    }

    public void reset()    {
        accumulated = null;
        super.reset();
    }

    Vector collectNodes(int kind)   {

        Vector nodes;

        // Nodes from the rest of the chain come first, and this node is appended after them only
        // when kind is 10.
        if (next!=null)   nodes = next.collectNodes(kind);
        else nodes = new Vector();

        switch(kind)   {

            case 10:
                nodes.add(this);
                break;

            default:
                break;
        }

        return nodes;
    }

    public Value exec(SQLTable table, Record record)
        throws Exception   {

        Value current = inner.exec(table,record);
        // Null values are skipped. A null current leaves the total alone, and a null total is
        // replaced by the next non-null value. For example, values null, 3, null, 4 give a total
        // of 3 after the second call, and the fourth call combines 3 with 4 under instruction 2.
        if (accumulated==null)   accumulated = current;
        else if (current.isNull()) ;
        else if (accumulated.isNull()) accumulated = current;
        else
            accumulated = Value.execInstr(accumulated, current, 2);

        // The value returned is the total combined with the next expression's value, while
        // accumulated itself keeps only the inner total.
        if (next==null) return accumulated;
        else   {
            return Value.execInstr(accumulated, next.exec(table, record),op);
        }
    }

    private static String defaultName=decode("");
   /**
    * Each character is XORed with a key that repeats every five positions.
    */
   private static String decode(String s)
   {
     char[] chars = s.toCharArray();
     for (int i = 0; i < chars.length; i++)
     {
       int key;
       switch (i % 5)
       {
         case 0: key = 67; break;
         case 1: key = 93; break;
         case 2: key = 46; break;
         case 3: key = 57; break;
         default: key = 86; break;
       }
       chars[i] = (char)(chars[i] ^ key);
     }
     return new String(chars).intern();
   } 
}
