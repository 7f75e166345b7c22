package com.syroZo;

import java.util.Vector;

import velvinex.utils.StringUtils;

/**
 * LikeCondition implement a sql 'LIKE' expression
 *
 */
@SuppressWarnings("unchecked")
class LikeCondition 
    extends Condition
{

    private Expression inner = null;
    private String pattern = null;
    private boolean negated = false;
    private static String errorMessage;

    static 
    {
        StringBuffer xx = new StringBuffer();
        char[] xx2 = xx.toString().toCharArray();
        int xx3 = xx2.length;
        for(int i=0; i<xx3; i++){
            char temp = xx2[i];
            switch(i%5){
                case 0:  temp ^= 'P';  break;
                case 1:  temp ^= 'i';  break;
                case 2:  temp ^= 'B';  break;
                case 3:  temp ^= 31;  break;
                default:  temp ^= '^';  break;
            }
            xx2[i] = temp;
        }
        errorMessage = new String(xx2).intern();
    }

    /**
     * Constructor
     *
     * @param inner the tested expression
     * @param pattern the pattern to look for
     */
    LikeCondition(Expression inner, String pattern, boolean negated)
    {
        this.inner = inner;
        this.pattern = pattern.toUpperCase();
        this.negated = negated;
    }
  
    /**
     * Prepare for execution
     */
    void prepare()
    {
    }

    /**
     * Collect nodes 
     */
    @Override
    Vector collectNodes(int kind)
    {
        return inner.collectNodes(kind);
    }

    /**
     * Is the current record to be included in the set ?
     *
     * @param stable current table
     * @param rec current record
     * @return boolean
     */
    @Override
    Boolean matches(SQLTable stable, Record rec)
        throws Exception
    {
        Value v = inner.exec(stable, rec);
        if(v.isNull())
            return null;
        int type = v.getType();
        if(type == 0)
        {
            boolean b = StringUtils.isLike(v.getString().toUpperCase(), pattern, '%', '_');
            return(negated ? !b : b);
        }
        else
            throw new SQLEngineException(errorMessage);
    }
}
