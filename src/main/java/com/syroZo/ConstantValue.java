package com.syroZo;

import java.util.Date;
import java.util.Vector;

/**
 * ConstantValue class
 *
 */
@SuppressWarnings("unchecked")
class ConstantValue 
    extends Expression
{

    String name = messages;
    String alias = messages;
    Value value = null;
    private static String messages;

    static 
    {
        StringBuffer xx = new StringBuffer();
        char[] xx2 = xx.toString().toCharArray();
        int xx3 = xx2.length;
        for(int i=0; i<xx3; i++){
            char temp = xx2[i];
            switch(i%5){
                case 0:  temp ^= '~';  break;
                case 1:  temp ^= 13;  break;
                case 2:  temp ^= 'q';  break;
                case 3:  temp ^= 'R';  break;
                default:  temp ^= 'p';  break;
            }
            xx2[i] = temp;
        }
        messages = new String(xx2).intern();
    }

    /**
     * Constructor
     *
     * @param st the constant object
     */
    ConstantValue(int st)
    {
        this.value = new Value(st);
        setAlias("" + st);
    }
  
    /**
     * Constructor
     *
     * @param st the constant object
     */
    ConstantValue(float st)
    {
        this.value = new Value(st);
        setAlias("" + st);
    }
  
    /**
     * Constructor
     *
     * @param st the constant object
     */
    ConstantValue(long st)
    {
        this.value = new Value(st);
        setAlias("" + st);
    }
  
    /**
     * Constructor
     *
     * @param st the constant object
     */
    ConstantValue(double st)
    {
        this.value = new Value(st);
        setAlias("" + st);
    }
  
    /**
     * Constructor
     *
     * @param st the constant object
     */
    ConstantValue(Integer st)
    {
        this.value = new Value(st);
        setAlias("" + st);
    }
  
    /**
     * Constructor
     *
     * @param st the constant object
     */
    ConstantValue(Long st)
    {
        this.value = new Value(st);
        setAlias("" + st);
    }
  
    /**
     * Constructor
     *
     * @param st the constant object
     */
    ConstantValue(Float st)
    {
        this.value = new Value(st);
        setAlias("" + st);
    }
  
    /**
     * Constructor
     *
     * @param st the constant object
     */
    ConstantValue(Double st)
    {
        this.value = new Value(st);
        setAlias("" + st);
    }
  
    /**
     * Constructor
     *
     * @param st the constant object
     */
    ConstantValue(String st)
    {
        this.value = new Value(st);
        setAlias("" + st + "");
    }
  
    /**
     * Constructor
     *
     * @param st the constant object
     */
    ConstantValue(Date st)
    {
        this.value = new Value(st);
        setAlias(st.toString());
    }
  
    /**
     * Constructor
     *
     * @param st the constant object
     */
    ConstantValue(Value st)
    {
        this.value = st;
        setAlias("" + st.getObject() + "");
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
            case 12:
                nodes.add(this);
                break;
        }
        return(nodes);
    }

    /**
     * Apply the expression
     *
     * @param stable the ATable to use for evaluation
     * @param rec the current record
     * @return Value
     * @exception Exception 
     */
    public Value exec(SQLTable stable, Record rec)
        throws Exception
    {
        Value v2 = value;
        if(next != null)
        {
            Value v3 =next.exec(stable, rec);
            v2 = Value.execInstr(value, v3, op);
        }
        return(v2);
    }
}
