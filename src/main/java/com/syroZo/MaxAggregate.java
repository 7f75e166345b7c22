package com.syroZo;

import java.util.Vector;

/**
 * Implement an MAX() function
 *
 */
@SuppressWarnings("unchecked")
class MaxAggregate 
    extends Expression
{

    String name = messages;
    String alias = messages;
    Value maximum = null;
    private static String messages;

    static 
    {
        StringBuffer xx = new StringBuffer();
        char[] xx2 = xx.toString().toCharArray();
        int xx3 = xx2.length;
        for(int i=0; i<xx3; i++){
            char temp = xx2[i];
            switch(i%5){
                case 0:  temp ^= 12;  break;
                case 1:  temp ^= '}';  break;
                case 2:  temp ^= 'u';  break;
                case 3:  temp ^= 'v';  break;
                default:  temp ^= '|';  break;
            }
            xx2[i] = temp;
        }
        messages = new String(xx2).intern();
    }

    /**
     * Constructor
     */
    public MaxAggregate(Expression e)
        throws Exception
    {
        addInsideFunc(e);
    }

    /**
     * Return the function name
     *
     * @return the function name
     */
    @Override
    public String getName()
    {
        return(name);
    }

    /**
     * Return the field name
     *
     * @return the field name
     */
    @Override
    public String getAlias()
    {
        return(alias);
    }

    /**
     * Set the field name
     *
     * @param alias the alias field to use
     */
    @Override
    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    /**
     * Reset the expression
     */
    @Override
    public void reset()
    {
        maximum = null;
        super.reset();
    }

    /**
     * SQL Expression function
     *
     * @param kind kind of node to collect
     * @return Vector of matching nodes
     */
    @Override
    Vector collectNodes(int kind)
    {
        Vector nodes;
        if(next != null)
            nodes = next.collectNodes(kind);
        else
            nodes = new Vector();
        switch(kind){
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
    @Override
    public Value exec(SQLTable stable, Record rec)
        throws Exception
    {
        Value v1 = inner.exec(stable, rec);
        if(maximum == null)
            maximum = v1;
        else
            if(!v1.isNull())
                if(maximum.isNull())
                    maximum = v1;
                else
                    if(v1.compareTo(maximum) > 0)
                        maximum = v1;
        if(next != null){
            Value v2 = next.exec(stable, rec);
            v1 = Value.execInstr(maximum, v2, op);
        }
        else
            v1 = maximum;
        return(v1);
    }
}
