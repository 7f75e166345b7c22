/*
 * Holds table rows in memory as ArrayLists in a List, read either sequentially through a cursor or
 * by row number. Deletion takes two steps: remove(n) only marks a row number, and pack() then
 * rebuilds the list without the marked rows, so row numbers stay stable until pack runs. Flush and
 * close do nothing.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class MemoryData implements DataIF {
    /**
     * Keys are Integer row numbers waiting for pack(); the values are unused, and marking the same
     * number twice has no extra effect.
     */
    private Hashtable removedRows = new Hashtable();
    protected List rows;
    /**
     * -1 means before the first row, because next() increments the cursor before reading.
     */
    private int cursor = -1;
    private static String unsupportedMessage = decode("");

    // Messages are stored XOR-encoded with a five-value rolling key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public MemoryData() {
        this.rows = new ArrayList();
    }

    public MemoryData(List rows) {
        // The given list is used directly, not copied, until pack() replaces it.
        this.rows = rows;
    }

    public Iterator iterator() {
        return rows.iterator();
    }

    public void beforeFirst() {
        cursor = -1;
    }

    public boolean hasNext() {
        // With 3 rows and the cursor at 2, 3 >= 3 so there is no next row.
        if (cursor + 1 >= rows.size())
            return false;
        return true;
    }

    public ArrayList next() {
        return get(++cursor);
    }

    public ArrayList get(int n) {
        if (!supportsPositioningReading())
            throw new UnsupportedOperationException(unsupportedMessage);
        // A row number outside the range returns null instead of throwing.
        if (n < rows.size() && n >= 0)
            return (ArrayList) rows.get(n);
        return null;
    }

    public void add(ArrayList row) {
        rows.add(row);
    }

    public void set(int rowNumber, ArrayList values) {
        rows.set(rowNumber, values);
    }

    public void remove(int rowNumber) {
        // Marked rows stay visible to get, next and size until pack().
        removedRows.put(new Integer(rowNumber), "");
    }

    public void pack() {
        if (removedRows.size() == 0) return;
        // For rows 0..3 with marks {1,3}, the new list holds old rows 0 and 2 at positions 0 and
        // 1. The cursor is not reset.
        List newRows = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            if (!removedRows.containsKey(new Integer(i)))
                newRows.add(rows.get(i));
        }
        removedRows.clear();
        rows = newRows;
    }

    public DataIF sort(Comparator comparator) throws Exception {
        // Sorts in place and returns this same object.
        Collections.sort(rows, comparator);
        return this;
    }

    public int size() {
        return rows.size();
    }

    public DataIF cloneData() {
        // The new object shares the same row ArrayList objects, includes rows that are marked but
        // not yet packed, and carries no pending marks.
        MemoryData result = new MemoryData();
        for (int i = 0; i < size(); i++)
            result.add(get(i));
        return result;
    }

    public void flush() {
    }

    public void closeReader() {
        return;
    }

    public void closeWriter() {
        return;
    }

    public void close() {
        return;
    }

    public void clear() {
        cursor = -1;
        rows.clear();
    }

    public boolean isMemoryOnly() {
        return true;
    }

    public boolean supportsUpdates() {
        return true;
    }

    public boolean supportsPositioningReading() {
        return true;
    }
}
