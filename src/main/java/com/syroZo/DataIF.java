package com.syroZo;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The rows of an SQLTable, each an ArrayList of values, held in memory or elsewhere.
 */
public interface DataIF {

    void beforeFirst();

    boolean hasNext();

    ArrayList next();

    ArrayList get(int n);

    void add(ArrayList row);

    void set(int rowNumber, ArrayList values);

    /**
     * Marks a row as removed; pack() drops the marked rows.
     */
    void remove(int rowNumber);

    void pack();

    DataIF sort(Comparator comparator) throws Exception;

    int size();

    DataIF cloneData();

    void flush();

    void closeReader();

    void closeWriter();

    void close();

    void clear();

    boolean isMemoryOnly();

    boolean supportsUpdates();

    boolean supportsPositioningReading();
}
