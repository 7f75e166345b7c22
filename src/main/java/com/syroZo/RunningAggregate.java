package com.syroZo;

import java.util.Vector;

/**
 * Implement an AVG() function
 *
 */
@SuppressWarnings("unchecked")
class RunningAggregate 
    extends Expression
{

    String name = messages[1];
    String alias = messages[1];
    int count = 0;
    Value v2 = null;
    private static String[] messages;

    static 
    {
        messages = new String[2];
        StringBuffer xx = new StringBuffer();
        char[] xx2 = xx.toString().toCharArray();
        int xx3 = xx2.length;
        for(int i=0; i<xx3; i++){
            char temp = xx2[i];
            switch(i%5){
                case 0:  temp ^= '%';  break;
                case 1:  temp ^= '-';  break;
                case 2:  temp ^= 'a';  break;
                case 3:  temp ^= '/';  break;
                default:  temp ^= ']';  break;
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
                case 0:  temp ^= '%';  break;
                case 1:  temp ^= '-';  break;
                case 2:  temp ^= 'a';  break;
                case 3:  temp ^= '/';  break;
                default:  temp ^= ']';  break;
            }
            xx2[i] = temp;
        }
        messages[1] = new String(xx2).intern();
    }

    /**
     * Constructor
     */
    public RunningAggregate(Expression e)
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
        v2 = null;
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
        int type = v1.getType();
        if((type == 0) || (type == 11))
            throw new SQLEngineException(messages[0]);
        if(v2 == null)
        {
            v2 = v1;
            if(!v2.isNull())
                count++;
        }
        else
        {
            if(!v1.isNull()) // Only if new value is not null
            {
                count++;
                if(v2.isNull()) // Use new value only if actual is null
                    v2 = v1;
                else 
                    v2 = Value.execInstr(v2, v1, 2);
            }
        }
        v1 = Value.execInstr(v2, new Value(count), 5);
        if(next != null)
        {
            Value v3 = next.exec(stable, rec);
            v1 = Value.execInstr(v1, v3, op);
        }
        return(v1);
    }
}
