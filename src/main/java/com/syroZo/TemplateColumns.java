/*
 * Expression node that, on each exec, scans the record's columns and collects those matching its
 * template. The matching values and columns go into two parallel vectors instead of a return
 * value. The constructor that takes a template derives the alias from it. collectNodes adds the
 * node for kinds 12 and 15, after the nodes of the rest of the chain. Unlike the other chain
 * nodes, exec never evaluates next and always returns null, so the results can only be read from
 * matchedValues and matchedColumns.
 */
package com.syroZo;

import java.util.Vector;

/**
 * Represents a columns template function.<br>
 * A TemplateColumns node collects the values of all record columns
 * matched by the template.<br>
 */
class TemplateColumns extends Expression   {

    String name = strings[1];
    String alias = strings[1];

    String template;

    /**
     * Parallel vectors: the value at index k belongs to the column at index k. Both stay null
     * until the first exec, and every exec replaces them with new vectors.
     */
    Vector matchedValues, matchedColumns;

    public TemplateColumns()    {
        template=null;
        matchedValues=null;
        matchedColumns=null;

        alias = "";
    }

    public TemplateColumns(String template)    {
        this.template=template;

        matchedValues=null;
        matchedColumns=null;

        // The alias is the template followed by a fixed suffix.
        alias = template+strings[2];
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

    Vector collectNodes(int kind)    {

        Vector v;

        if (next!=null)   {

            v = next.collectNodes(kind);
        }
        else
            v = new Vector();

        switch(kind)   {

            case 12:
                v.add(this);
                break;

            case 15:
                v.add(this);
                break;
        }

        return v;
    }

    /**
     * Populate matchedValues Vector with Value instances attached to those
     * columns which match the template.<br>
     * exec() itself returns null; the matches are kept in matchedValues
     * and matchedColumns.
     */
    public Value exec(SQLTable table, Record record)
        throws Exception   {

        matchedValues = new Vector();
        matchedColumns = new Vector();
        Column col;
        Value val;

        // Columns are tested in record order, so the matches keep the record's column order.
        for(int i=0;i<record.getRecordColumns().size();i++)    {

            col = record.getColumn(i);

            if (col.correspondsTemplate(template,""))    {
                val = record.getValue(i);
                matchedValues.add(val);
                matchedColumns.add(col);
            }
        }

        // A template that matches no column is an error, not an empty result. The vectors are left
        // empty, and a null template is left out of the message.
        if (matchedColumns.size()==0)
            throw new SQLEngineException(strings[0]+
                ((template==null) ? "": template+"")+"");

        // null is returned even on success, because the matched data lives only in the two
        // vectors.
        return null;
    }
    private static String[] strings=new String[]{decode(""),decode(""),decode("")};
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
         case 0: key = 66; break;
         case 1: key = 1; break;
         case 2: key = 42; break;
         case 3: key = 22; break;
         default: key = 39; break;
       }
       chars[i] = (char)(chars[i] ^ key);
     }
     return new String(chars).intern();
   } 
}
