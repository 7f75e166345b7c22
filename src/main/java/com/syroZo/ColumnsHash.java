package com.syroZo;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A class supporting a hashed columns structure, used to provide
 * an internal columns caching mechanism.
 */
class ColumnsHash   {

    private Hashtable indexByName;
    private List columns;             // A list of Columns
    private String tableAlias;
    private final Columns columnsSchema;

    ColumnsHash(Columns columnsSchema)    {
        this.columnsSchema = columnsSchema;
        indexByName = new Hashtable();
        columns = null;
        columns = new Vector();
    }

    void setAlias(String alias)   {
        tableAlias = alias.toLowerCase();
        for(int i=0;i<getColumnCount();i++)
            ((Column)columns.get(i)).setTableAlias(alias);
    }

    Column getColumn(int i)   {
        return (Column)columns.get(i);
    }

    /**
     * Find a given column using full match.
     * @param col The column to look for.
     * @return a reference to the first column found that is equal to
     * the given one in the intermediate columns, or null if none was found.
     */
    Column findColumn(Column col) throws SQLEngineException   {
        int pos = getColumnPosition(col);
        if (pos==-1)
            return null;
        else
            return getColumn(pos);        // Get a reference to the actual internal column
    }

    /**
     * Adds a columns set to the columns.<br>
     * @param newColumns A set of columns to add
     * @throws SQLEngineException when attempting to add an already
     * existing column with the same name.
     */
    void addColumns(Columns newColumns, boolean unique) throws SQLEngineException   {
        for(int i=0;i<newColumns.size();i++)
            addColumn(newColumns.get(i), unique);
    }

    /**
     * Adds a column to the columns.<br>
     * @param col (Column)<b>col</b> Column to add.
     * @throws SQLEngineException when attempting to add an already existing column
     * with the same name
     */
    void addColumn(Column col, boolean checkForDuplicates)
        throws SQLEngineException   {
        if (checkForDuplicates)
            if (getColumnPosition(col)!=-1)
                throw new SQLEngineException(strings[2]+col.getFullName());

        int i = columns.size();
        columns.add(col);

        if (!indexByName.containsKey(col.getName()))   {
            Vector v = new Vector();
            v.add(new ColumnEntry(this,col,i));
            indexByName.put(col.getName(), v);
            
            }
        else   ((Vector)indexByName.get(col.getName())).add(new ColumnEntry(this,col,i));
    }

    int getColumnPosition(String fullname) throws  SQLEngineException {
        int dot = fullname.indexOf(".");
        if (dot>0)   {
            String colName = fullname.substring(dot+1);
            String tname = fullname.substring(0,dot);

            return getColumnPosition(new Column(colName,tname));

        }
        else return getColumnPosition(new Column(fullname));
    }

    /**
     * Gets the position of a given column inside the intermediate columns.
     * @param col (Column) the column to look for
     * @return upon success, the column's index in the columns list is returned
     *         upon failure, -1 is returned
     * @throws SQLEngineException if an error occurs while searching for the column.
     */
    int getColumnPosition(Column col)  throws  SQLEngineException {
        Object res = indexByName.get(col.getName());
        if (res==null)
            return -1;
        else    {
            Vector entries = (Vector)res;
            for(int i=0;i<entries.size();i++)   {
                ColumnEntry entry = (ColumnEntry)entries.get(i);
                if (entry.column.equals(col))
                    return entry.position;
            }
            return -1;
        }

    }

    /**
     * Clone a columns hash
     */
    public ColumnsHash cloneColumnsHash()    {
        ColumnsHash clhash = new ColumnsHash(columnsSchema);
            Column col;
            Column clonedCol;
            for(int i=0;i<getColumnCount();i++)    {
                col = (Column)columns.get(i);
                try   {

                    clonedCol = (Column)col.clone();
                    clhash.addColumn(clonedCol, false);   // Should never raise an exception
                }
                catch(SQLEngineException e)   { }
            }
        return clhash;
    }

    /**
     * Dump the columns collection to a String.
     */
    public String toString()  {
        Column col;
        int i, size = columns.size();
        String out = strings[1];
        for(i=0;i<size;i++)    {
            col = (Column)columns.get(i);
            out+=i+"\t"+col.getName()+"\t"+col.getTableAlias()+"\t"+col.getKind()
            +"\t"+strings[0]+"\t"+0+"\n";
        }
        return out;
    }

    List getColumns()   {
        return columns;
    }

    void clear()    {
        columns.clear();
        indexByName.clear();
    }

    int getColumnCount()    {
        return columns.size();
    }
    
    private static String[] strings=new String[]{decode(""),decode(""),decode("")};
   private static String decode(String s)
   {
     char[] chars = s.toCharArray();
     for (int i = 0; i < chars.length; i++)
     {
       int key;
       switch (i % 5)
       {
         case 0: key = 107; break;
         case 1: key = 127; break;
         case 2: key = 92; break;
         case 3: key = 126; break;
         default: key = 70; break;
       }
       chars[i] = (char)(chars[i] ^ key);
     }
     return new String(chars).intern();
   } 
}
