package velvinex.database;

import com.syroZo.DataIF;

import java.util.ArrayList;
import java.util.Comparator;

import velvinex.utils.sorting.BalancedMergeSort;
import velvinex.utils.swap.SwapManager;

/**
 * <p>DefaultStoreData is the default DataIF implementation.</p>
 *
 */
public class DefaultStoreData implements DataIF
{
  protected StoreTableIF table = null;
  protected StoreTableReaderIF reader = null;
  private StoreRecordIF currentRecord = null;
  private StoreFieldIF[] fields = null;
  private static String[] messages = new String[] {
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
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
          key = 49;
          break;
        case 1:
          key = 99;
          break;
        case 2:
          key = 102;
          break;
        case 3:
          key = 1;
          break;
        default:
          key = 39;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * DefaultStoreData constructor.
   * @param table the StoreTableIF instance to be accessed using this DataIF.
   */
  public DefaultStoreData(StoreTableIF table)
  {
    this.table = table;
  }

  /**
   * Moves the cursor underlying the data to the beginning of the data. After this call has executed, the next call to {@link #hasNext} will read the first item.
   */
  public void beforeFirst()
  {
    try
    {
      if (reader!=null)
      {
        reader.close();
      }
      reader = table.getReader();
      if (fields==null)
      {
        fields = reader.getFields();
      }
    }
    catch (StoreException se)
    {
      throw new UnknownError(messages[4] + se.getMessage());
    }
  }

  /**
   * Returns the item read by the last call to hasNext().
   * @return the next item in the data.
   */
  public ArrayList next()
  {
    try
    {
      return DefaultSQLTableAdapter.getSQLTableRecord(currentRecord).getArrayListRow();
    }
    catch (Exception e)
    {
      throw new UnknownError(messages[0] + e.getMessage());
    }
  }

  /**
   * Reads the next record and returns true if next() can return it; closes the reader at the end of the data.
   */
  public boolean hasNext()
  {
    try
    {
      if (reader==null)
      {
        return false;
      }
      currentRecord = reader.nextRecord();
      if (currentRecord!=null)
      {
        return true;
      }
      else
      {
        reader.close();
        reader = null;
        return false;
      }
    }
    catch (StoreException se)
    {
      throw new UnknownError(messages[1] + se.getMessage());
    }
  }

  /**
   * Not supported; always throws UnsupportedOperationException.
   * @param i the row number to obtain.
   */
  public ArrayList get(int i)
  {
    throw new UnsupportedOperationException(messages[7]);
  }

  public void add(ArrayList item)
  {
  }

  /**
   * Not supported; always throws UnsupportedOperationException.
   * @param i the row number to set.
   * @param item the row to put in the position indicated.
   */
  public void set(int i,ArrayList item)
  {
    throw new UnsupportedOperationException(messages[2]);
  }

  /**
   * Not supported; always throws UnsupportedOperationException.
   * @param i the row number to remove.
   */
  public void remove(int i)
  {
    throw new UnsupportedOperationException(messages[5]);
  }

  /**
   * Not supported; always throws UnsupportedOperationException.
   */
  public void  pack()
  {
    throw new UnsupportedOperationException(messages[3]);
  }

  /**
   * Returns the data fields.
   * @return the fields.
   */
  protected StoreFieldIF[] getFields() throws StoreException
  {
    if (fields!=null)
    {
      return fields;
    }
    if (reader==null)
    {
      beforeFirst();
    }
    return fields;
  }

  /**
   * Executes a sort in the data items, considering the given comparator.
   * @param c the java.util.Comparator instance.
   * @return the DataIF sorted.
   */
  public DataIF sort(Comparator c) throws Exception
  {
    return BalancedMergeSort.execute(this,getFields(),SwapManager.sortRecordsBuffer,SwapManager.sortNumberOfFiles,c);
  }

  /**
   * Does nothing.
   */
  public void closeReader()
  {
  }

  /**
   * Does nothing.
   */
  public void closeWriter()
  {
  }

  /**
   * Closes the reader if it is still open.
   */
  public void close()
  {
    try
    {
      if (reader!=null)
      {
        reader.close();
        reader = null;
      }
    }
    catch (StoreException se)
    {
      throw new UnknownError(se.getMessage());
    }
  }

  /**
   * Returns true if the data is only held in memory, or false if it is backed up by a disk-based storage.
   * @return true if the data is only held in memory, or false if it is backed up by a disk-based storage.
   */
  public boolean isMemoryOnly()
  {
    return false;
  }

  /**
   * Returns the number of items in the data.
   * @return the number of items in the data.
   */
  public int size()
  {
    int i = 0;
    beforeFirst();
    while (hasNext())
    {
      next();
      i++;
    }
    return i;
  }

  /**
   * Not supported; always throws UnsupportedOperationException.
   */
  public DataIF cloneData()
  {
    throw new UnsupportedOperationException(messages[6]);
  }

  /**
   * Does nothing.
   */
  public void flush()
  {
  }

  /**
   * Returns true if the data supports row Updates.
   * @return true if the data supports row Updates.
   */
  public boolean supportsUpdates()
  {
    return false;
  }

  /**
   * Returns true if the data returned by the database is expected to support a positionable cursor.
   * @return true if the data returned by the database is expected to support a positionable cursor.
   */
  public boolean supportsPositioningReading()
  {
    return false;
  }

  /**
   * Does nothing.
   */
  public void clear()
  {
  }

  /**
   * Closes the reader if it is still open.
   */
  protected void finalize() throws Throwable
  {
    try
    {
      if (reader!=null)
      {
        reader.close();
      }
    }
    finally
    {
      super.finalize();
    }
  }

}
