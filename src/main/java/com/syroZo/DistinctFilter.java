package com.syroZo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Implement a Distinct clause
 *
 */
@SuppressWarnings("unchecked")
class DistinctFilter 
    extends Expression
{

    String name = messages;
    String alias = messages;
    Hashtable hash = null;
    private static String messages;

    static 
    {
        StringBuffer xx = new StringBuffer();
        char[] xx2 = xx.toString().toCharArray();
        int xx3 = xx2.length;
        for(int i=0; i<xx3; i++){
            char temp = xx2[i];
            switch(i%5){
                case 0:  temp ^= 27;  break;
                case 1:  temp ^= '?';  break;
                case 2:  temp ^= '%';  break;
                case 3:  temp ^= 'Q';  break;
                default:  temp ^= 29;  break;
            }
            xx2[i] = temp;
        }
        messages = new String(xx2).intern();
    }

    /**
     * Constructor
     */
    public DistinctFilter(Expression e)
        throws Exception
    {
        addInsideFunc(e);
    }

    /**
     * Return the function name
     *
     * @return the function name
     */
    public String getName()
    {
        return(name);
    }

    /**
     * Return the field name
     *
     * @return the field name
     */
    public String getAlias()
    {
        return(alias);
    }

    /**
     * Set the field name
     *
     * @param alias the alias field to use
     */
    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    /** 
     * Reset the expression
     */
    public void reset()
    {
        hash = null;
        super.reset();
    }

    /**
     * SQL Expression function
     *
     * @param t table
     * @return Vector of matching nodes
     */
    Vector collectNodes(int kind)
    {
        return(inner.collectNodes(kind));
    }

    /**
     * Return the current value
     *
     * @param stable the table to use
     * @param rec the current record
     * @return Value 
     * @exception Exception 
     */
    public Value exec(SQLTable stable, Record rec)
        throws Exception
    {
        Value v1 = inner.exec(stable, rec);
        Value v2 = v1;
        if(hash == null)
        {
            hash = new Hashtable();
            hash.put(v1.toString2(), "");
        }
        else
        {
            String st = v1.toString2();
            if(!hash.containsKey(st))
                hash.put(st, "");
            else
                v2 = Value.createNullValue(v1.getType());
        }
        return(v2);
    }
}
