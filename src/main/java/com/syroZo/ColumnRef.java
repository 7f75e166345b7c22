package com.syroZo;

import java.util.Vector;

/**
 * Column reference
 *
 */
@SuppressWarnings("unchecked")
class ColumnRef 
    extends Expression
{

    String name = messages[2];
    String alias = messages[2];
    Column col;
    private static String[] messages;

    static 
    {
        messages = new String[3];
        StringBuffer xx = new StringBuffer();
        char[] xx2 = xx.toString().toCharArray();
        int xx3 = xx2.length;
        for(int i=0; i<xx3; i++){
            char temp = xx2[i];
            switch(i%5){
                case 0:  temp ^= 27;  break;
                case 1:  temp ^= 'E';  break;
                case 2:  temp ^= '|';  break;
                case 3:  temp ^= '0';  break;
                default:  temp ^= 19;  break;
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
                case 0:  temp ^= 27;  break;
                case 1:  temp ^= 'E';  break;
                case 2:  temp ^= '|';  break;
                case 3:  temp ^= '0';  break;
                default:  temp ^= 19;  break;
            }
            xx2[i] = temp;
        }
        messages[1] = new String(xx2).intern();
        xx = new StringBuffer();
        xx2 = xx.toString().toCharArray();
        xx3 = xx2.length;
        for(int i=0; i<xx3; i++){
            char temp = xx2[i];
            switch(i%5){
                case 0:  temp ^= 27;  break;
                case 1:  temp ^= 'E';  break;
                case 2:  temp ^= '|';  break;
                case 3:  temp ^= '0';  break;
                default:  temp ^= 19;  break;
            }
            xx2[i] = temp;
        }
        messages[2] = new String(xx2).intern();
    }

    /**
     * Constructor
     *
     * @param c the table column
     */
    public ColumnRef(Column c)
    {
        col = c;
        this.alias = c.getName();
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
     * simple Column name
     *
     * @return String
     */
    String columnName()
    {
        return(col.getName());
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
            case 11:
                nodes.add(this);
                break;
            case 12:
                nodes.add(this);
                break;
        }
        return(nodes);
    }

    /**
     * Get the column value
     *
     * @param stable the aTable object to use for evaluation
     * @param rec the current record
     * @return Value
     * @exception Exception
     */
    public Value exec(SQLTable stable, Record rec)
        throws Exception
    {
        Value v1 = rec.getColumnValue(col);
        if(v1 == null)
            throw new SQLEngineException(messages[1]+col.getFullName()+messages[0]);
        if(next != null)
        {
            Value v2 = next.exec(stable, rec);
            v1 = Value.execInstr(v1, v2, op);
        }
        return(v1);
    }
}
