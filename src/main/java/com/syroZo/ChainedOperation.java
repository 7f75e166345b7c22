/*
 * Wraps another expression so it can sit in a chain: exec evaluates the inner expression and, when
 * a next expression follows, combines the two values with op. Name and alias are copied from the
 * inner expression at construction. reset and collectNodes pass through to both the inner and the
 * next expression.
 */
package com.syroZo;

import java.util.Vector;

/**
 * A node usually positioned at the bottom of the expressions tree,
 * ChainedOperation combines its inner expression with its outer one
 * (defined in Expression).<br>
 */
class ChainedOperation extends Expression   {

    String name = defaultName, alias=defaultName;
    /**
     * Must be non-null, because the constructor reads its alias and name straight away.
     */
    Expression inner;

    public ChainedOperation(Expression inner)    {
        this.inner = inner;
        // These are copied once, so a later setAlias on the inner expression does not change this
        // node's alias.
        alias = inner.getAlias();
        name = inner.getName();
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

    public void reset()   {
        inner.reset();
        if (next!=null)
            next.reset();
    }

    Vector collectNodes(int kind)   {

        // The vector returned by the inner expression is extended in place, with its nodes placed
        // before those from the rest of the chain.
        Vector v = inner.collectNodes(kind);

        if (next!=null)   {

            Vector v2 = next.collectNodes(kind);
            for(int i=0;i<v2.size();i++)
                v.add(v2.get(i));
        }
        return v;
    }

    public Value exec(SQLTable table, Record record)
        throws Exception   {

        Value out;
        Value first = inner.exec(table, record);
        // With no next expression, op is not used and the inner value is returned unchanged.
        if (next==null)
            out = first;
        else   {
            Value second = next.exec(table, record);
            out = Value.execInstr(first, second, op);
        }

        return out;
    }//exec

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
         case 0: key = 7; break;
         case 1: key = 109; break;
         case 2: key = 122; break;
         case 3: key = 87; break;
         default: key = 51; break;
       }
       chars[i] = (char)(chars[i] ^ key);
     }
     return new String(chars).intern();
   } 
}
