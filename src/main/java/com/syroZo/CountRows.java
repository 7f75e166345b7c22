package com.syroZo;

import java.util.Vector;

/**
 * Implement an COUNT() function
 *
 */
@SuppressWarnings("unchecked")
class CountRows 
  extends Expression
{

    String name = messages;
    String alias = messages;
    int count = 0;
    private static String messages;

    static 
    {
        StringBuffer xx = new StringBuffer();
        char[] xx2 = xx.toString().toCharArray();
        int xx3 = xx2.length;
        for(int i=0; i<xx3; i++){
            char temp = xx2[i];
            switch(i%5){
                case 0:  temp ^= '&';  break;
                case 1:  temp ^= 18;  break;
                case 2:  temp ^= 'e';  break;
                case 3:  temp ^= '3';  break;
                default:  temp ^= '0';  break;
            }
            xx2[i] = temp;
        }
        messages = new String(xx2).intern();
    }

    /**
     * Constructor
     */
    public CountRows(Expression e)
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
        count = 0;
        super.reset();
    }

    /**
     * SQL Expression function
     *
     * @param kind kind of node to collect
     * @return Vector of matching nodes
     */
    Vector collectNodes(int kind)
    {
        Vector nodes;
        if(next != null)
            nodes = next.collectNodes(kind);
        else
            nodes = new Vector();
        switch(kind)
        {
            case 10: 
                nodes.add(this); 
                break;
        }
        return(nodes);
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
        if(!v1.isNull())
            count++;
        if(next != null)
        {
            Value v2 = next.exec(stable, rec);
            v1 = Value.execInstr(new Value(this.count), v2, op);
        }
        else
            v1 = new Value(count);
        return(v1);
    }

    /**
     * Value to return if the resultset is empty
     *
     * @param stable the aTable object to use
     * @param rec the current record
     * @return Value 0
     */
    Value defaultValue(SQLTable stable, Record rec)
        throws Exception
    {
        Value v1 = null;
        if(next != null)
        {
            Value v2 = next.exec(stable, rec);
            v1 = Value.execInstr(new Value(0), v2, op);
        }
        else
            v1 = new Value(0);
        return(v1);
    }
}
