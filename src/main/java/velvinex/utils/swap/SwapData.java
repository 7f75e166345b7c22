package velvinex.utils.swap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import com.syroZo.DataIF;

import velvinex.utils.sorting.BalancedMergeSort;

/**
 * The rows of an SQLTable held in a SwapList: in memory up to its cache size, the rest on disk.
 */
public class SwapData implements DataIF {

    private SwapList list;
    private final Set removedRows = new HashSet();
    private int cursor = -1;

    public SwapData(SwapList list) {
        this.list = list;
    }

    public void beforeFirst() {
        cursor = -1;
    }

    public boolean hasNext() {
        return cursor + 1 < list.size();
    }

    public ArrayList next() {
        return get(++cursor);
    }

    public ArrayList get(int n) {
        if (n < list.size() && n >= 0)
            return list.get(n);
        return null;
    }

    public void add(ArrayList row) {
        list.add(row);
    }

    public void set(int rowNumber, ArrayList values) {
        list.set(rowNumber, values);
    }

    public void remove(int rowNumber) {
        removedRows.add(Integer.valueOf(rowNumber));
    }

    public void pack() {
        if (removedRows.isEmpty())
            return;
        takeRows(this, removedRows);
        removedRows.clear();
    }

    /**
     * Sorts the rows through an external merge sort; the sorted rows replace these ones.
     */
    public DataIF sort(Comparator comparator) throws Exception {
        DataIF sorted = BalancedMergeSort.execute(this, list.getFields(), SwapManager.sortRecordsBuffer,
                SwapManager.sortNumberOfFiles, comparator);
        takeRows(sorted, Collections.EMPTY_SET);
        sorted.clear();
        return this;
    }

    /**
     * Replaces the rows by those of a source, leaving out the given row numbers.
     */
    private void takeRows(DataIF source, Set skipped) {
        SwapList taken = list.emptyCopy();
        for (int i = 0; i < source.size(); i++)
            if (!skipped.contains(Integer.valueOf(i)))
                taken.add(source.get(i));
        list.clear();
        list = taken;
    }

    public int size() {
        return list.size();
    }

    public DataIF cloneData() {
        SwapData result = new SwapData(list.emptyCopy());
        for (int i = 0; i < size(); i++)
            result.add(get(i));
        return result;
    }

    /**
     * Does nothing: rows are written as they are added.
     */
    public void flush() {
    }

    public void closeReader() {
    }

    public void closeWriter() {
    }

    /**
     * Lets the temp file go until a row of it is wanted again.
     */
    public void close() {
        list.close();
    }

    public void clear() {
        cursor = -1;
        removedRows.clear();
        list.clear();
    }

    public boolean isMemoryOnly() {
        return false;
    }

    public boolean supportsUpdates() {
        return true;
    }

    public boolean supportsPositioningReading() {
        return true;
    }
}
