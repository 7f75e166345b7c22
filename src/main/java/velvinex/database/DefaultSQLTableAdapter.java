package velvinex.database;

import java.sql.Types;

import com.syroZo.Column;
import com.syroZo.Columns;
import com.syroZo.NullValue;
import com.syroZo.Record;
import com.syroZo.SQLTable;

/**
 * DefaultSQLTableAdapter is the SQLTableAdapterIF default implementation.
 *
 */
public class DefaultSQLTableAdapter implements SQLTableAdapterIF
{
  static Class booleanColumnClass = null;
  static Class longVarcharColumnClass = null;

  private static String[] classNames = new String [] {
    decode(""),
    decode("")
  };

  /**
   * Decodes an obfuscated string with the class' repeating XOR key.
   */
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i=0;i<chars.length;i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 10;
          break;
        case 1:
          key = 21;
          break;
        case 2:
          key = 76;
          break;
        case 3:
          key = 30;
          break;
        default:
          key = 88;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Converts the given Column instance to a StoreFieldIF.
   * @return the StoreFieldIF.
   */
  public static StoreFieldIF convertColumn2Field(Column c)
  {
    DefaultStoreField field = new DefaultStoreField(c.getName(),c.getSQLType());
    field.setLength(c.getLength());
    field.setDecimalCount(c.getDecimalCount());
    return field;
  }

  /**
   * Converts the given StoreFieldIF instance to a Column.
   * @return the Column.
   */
  public static Column convertField2Column(StoreFieldIF sfif)
  {
    Column c = new Column(sfif.getName());
    if (sfif.getSQLType() == Types.BOOLEAN)
    {
      c.setKind(11);
      c.setColumnClass(booleanColumnClass==null?(booleanColumnClass=loadClass(classNames[1])):booleanColumnClass);
    }
    else if (sfif.getSQLType() == Types.LONGVARCHAR)
    {
      c.setKind(11);
      c.setColumnClass(longVarcharColumnClass==null?(longVarcharColumnClass=loadClass(classNames[0])):longVarcharColumnClass);
    }
    else
    {
      c.setKind(Column.getKindFromSQLType(sfif.getSQLType()));
    }
    c.setLength(sfif.getLength());
    c.setDecimalCount(sfif.getDecimalCount());
    return c;
  }

  /**
   * Converts the given Column instances array to a StoreFieldIF array.
   * @return the StoreFieldIF array.
   */
  public static StoreFieldIF[] convertColumns2Fields(Columns columns)
  {
    StoreFieldIF[] fields = new StoreFieldIF[columns.size()];
    for (int i=0;i<columns.size();i++)
    {
      fields[i] = convertColumn2Field(columns.get(i));
    }
    return fields;
  }

  /**
   * Converts the given StoreFieldIF instances array to a Column array.
   * @return the Column array.
   */
  public static Columns convertFields2Columns(StoreFieldIF[] sfif) throws Exception
  {
    Columns columns = new Columns();
    for (int i=0;i<sfif.length;i++)
    {
      columns.add(convertField2Column(sfif[i]));
    }
    return columns;
  }

  /**
   * Converts the given objects between StoreTable objects and SQLTable objects.
   * @return the objects converted.
   */
  public static Object[] convertObjects(Object[] objs, StoreFieldIF[] fields, boolean toTable) throws Exception
  {
    Object[] ret = new Object[objs.length];
    for (int i=0;i<objs.length;i++)
    {
      ret[i] = convertObject(objs[i],fields[i],toTable);
    }
    return ret;
  }

  /**
   * Returns a SQLTable corresponding to the StoreTable indicated.
   * @return the SQLTable.
   */
  public static SQLTable getSQLTable(StoreTableIF stif) throws Exception
  {
    StoreRecordIF srif;
    StoreTableReaderIF reader = stif.getReader();
    StoreFieldIF[] fields = reader.getFields();
    Columns columns = convertFields2Columns(fields);
    SQLTable ret = new SQLTable(columns);
    srif = null;
    try
    {
      while ((srif = reader.nextRecord())!=null)
      {
        ret.insert(columns,convertObjects(srif.getObjects(),fields,true));
      }
      ret.flushData();
    }
    finally
    {
      reader.close();
    }
    return ret;
  }

  /**
   * Returns a SQLTable corresponding to the StoreTableIF indicated.
   * @return the SQLTable.
   */
  public static SQLTable getSQLTable(StoreTableIF stif, int initialCapacity) throws Exception
  {
    StoreRecordIF srif;
    StoreTableReaderIF reader = stif.getReader();
    StoreFieldIF[] fields = reader.getFields();
    Columns columns = convertFields2Columns(fields);
    SQLTable ret = new SQLTable(columns,initialCapacity);
    srif = null;
    try
    {
      while ((srif = reader.nextRecord())!=null)
      {
        ret.insert(columns,convertObjects(srif.getObjects(),fields,true));
      }
      ret.flushData();
    }
    finally
    {
      reader.close();
    }
    return ret;
  }

  /**
   * Pushes data into the specified SQLTable using the given StoreTableReaderIF.
   */
  public static void pumpSQLTable(SQLTable sqlTable, StoreTableReaderIF reader, StoreFieldIF[] fields) throws Exception
  {
    StoreRecordIF record = null;
    while ((record = reader.nextRecord())!=null)
    {
      sqlTable.insert(convertObjects(record.getObjects(),fields,true));
    }
    sqlTable.flushData();
  }

  /**
   * Writes the specified SQLTable into the given StoreTable.
   */
  public static void saveSQLTable(SQLTable sqlTable, StoreTableIF store) throws Exception
  {
    StoreTableWriterIF writer = store.getWriter(convertColumns2Fields(sqlTable.getColumns()));
    sqlTable.beforeFirst();
    Record r = null;
    try
    {
      while (sqlTable.hasNext())
      {
        r = sqlTable.next();
        writer.insertRecords(new StoreRecordIF[]{getStoreRecord(-1,r)});
      }
    }
    finally
    {
      writer.close();
    }
  }

  /**
   * Appends the last rows of the specified SQLTable to the given StoreTable.
   */
  public static void appendStoreTable(SQLTable sqlTable, StoreTableIF store, int rows) throws Exception
  {
    StoreRecordIF[] records = new StoreRecordIF[rows];
    StoreTableWriterIF writer = store.getWriter(null);
    try
    {
      for (int i=sqlTable.getRowCount()-rows,j = sqlTable.getRowCount();i<j;i++)
      {
        records[i-(sqlTable.getRowCount()-rows)] = getStoreRecord(-1,sqlTable.getRecord(i));
      }
      writer.insertRecords(records);
    }
    finally
    {
      writer.close();
    }
  }

  /**
   * Returns a StoreRecordIF corresponding to the Record indicated.
   * @return the StoreRecordIF.
   */
  public static StoreRecordIF getStoreRecord(int ID, Record r) throws Exception
  {
    StoreFieldIF[] fields = convertColumns2Fields(r.getRecordColumns());
    DefaultStoreRecord record = new DefaultStoreRecord(fields,convertObjects(r.getRecordObjects(),fields,false));
    record.setID(ID);
    return record;
  }

  /**
   * Returns a Record from the StoreRecordIF.
   * @return the Record.
   */
  public static Record getSQLTableRecord(StoreRecordIF recordIF) throws Exception
  {
    Columns cols = convertFields2Columns(recordIF.getFields());
    Object[] objs = convertObjects(recordIF.getObjects(),recordIF.getFields(),true);
    return new Record(cols,objs);
  }
  /**
   * Converts the object from StoreTable objects to SQLTable objects and vice versa.
   * @return the object converted.
   */
  public static Object convertObject(Object obj, StoreFieldIF sfif, boolean toTable)
  {
    if (toTable && obj==null)
    {
      return NullValue.getNullValue();
    }
    else if (!toTable && obj instanceof NullValue)
    {
      return null;
    }
    return obj;
  }

  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

}
