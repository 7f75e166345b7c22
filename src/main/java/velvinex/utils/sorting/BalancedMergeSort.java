package velvinex.utils.sorting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.syroZo.DataIF;

import velvinex.database.StoreFieldIF;
import velvinex.utils.swap.SwapData;
import velvinex.utils.swap.SwapList;
import velvinex.utils.swap.SwapManager;

/**
 * An external merge sort: runs of rows sorted in memory go to temp files, which are merged a
 * few at a time until one sorted sequence remains.
 */
public class BalancedMergeSort {

    /**
     * Where merged rows go: a run file or the result.
     */
    private interface RowSink {
        void put(ArrayList row) throws IOException;
    }

    private interface RunFiller {
        void fill(RowSink sink) throws IOException;
    }

    /**
     * A sorted run of rows in a temp file, in the encoding of SwapList.
     */
    private static class Run {
        final File file;
        int rows = 0;
        DataInputStream in = null;
        ArrayList head = null;

        Run(File file) {
            this.file = file;
        }

        void open() throws IOException {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        }

        /**
         * Reads the next row into head, null past the last one.
         */
        void advance() throws IOException {
            head = rows-- > 0 ? SwapList.readRow(in) : null;
        }

        void discard() {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                // the file goes anyway
            }
            file.delete();
        }
    }

    /**
     * Sorts the rows of a data, read through beforeFirst/hasNext/next.
     *
     * @param fields the fields of the rows
     * @param buffer how many rows are sorted in memory at a time
     * @param files how many runs are merged at a time
     * @param comparator compares two rows (ArrayLists)
     * @return the sorted rows
     */
    public static DataIF execute(DataIF data, StoreFieldIF[] fields, int buffer, int files, Comparator comparator) throws Exception {
        SwapList sorted = new SwapList(fields);
        List runs = new ArrayList();
        ArrayList rows = new ArrayList();
        try {
            data.beforeFirst();
            while (data.hasNext()) {
                rows.add(data.next());
                if (rows.size() >= buffer) {
                    runs.add(sortToRun(rows, comparator));
                    rows.clear();
                }
            }
            if (runs.isEmpty()) {
                Collections.sort(rows, comparator);
                for (int i = 0; i < rows.size(); i++)
                    sorted.add((ArrayList) rows.get(i));
                return new SwapData(sorted);
            }
            if (!rows.isEmpty())
                runs.add(sortToRun(rows, comparator));
            rows.clear();
            int width = Math.max(2, files);
            while (runs.size() > width) {
                List merged = new ArrayList();
                for (int i = 0; i < runs.size(); i += width) {
                    List group = runs.subList(i, Math.min(i + width, runs.size()));
                    merged.add(newRun(sink -> merge(group, comparator, sink)));
                }
                runs = merged;
            }
            merge(runs, comparator, sorted::add);
            return new SwapData(sorted);
        } finally {
            for (int i = 0; i < runs.size(); i++)
                ((Run) runs.get(i)).discard();
        }
    }

    private static Run sortToRun(ArrayList rows, Comparator comparator) throws IOException {
        Collections.sort(rows, comparator);
        return newRun(sink -> {
            for (int i = 0; i < rows.size(); i++)
                sink.put((ArrayList) rows.get(i));
        });
    }

    /**
     * Writes the rows that a filler gives to a new run file.
     */
    private static Run newRun(RunFiller filler) throws IOException {
        Run run = new Run(Files.createTempFile(Paths.get(SwapManager.DEFAULT_TEMP_PATH), null, null).toFile());
        run.file.deleteOnExit();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(run.file)))) {
            filler.fill(row -> {
                SwapList.writeRow(out, row);
                run.rows++;
            });
        }
        return run;
    }

    /**
     * Merges sorted runs into a sink, the least head row first (on a tie, that of the earlier
     * run), then deletes the runs.
     */
    private static void merge(List runs, Comparator comparator, RowSink sink) throws IOException {
        try {
            for (int i = 0; i < runs.size(); i++) {
                Run run = (Run) runs.get(i);
                run.open();
                run.advance();
            }
            while (true) {
                Run least = null;
                for (int i = 0; i < runs.size(); i++) {
                    Run run = (Run) runs.get(i);
                    if (run.head != null && (least == null || comparator.compare(run.head, least.head) < 0))
                        least = run;
                }
                if (least == null)
                    return;
                sink.put(least.head);
                least.advance();
            }
        } finally {
            for (int i = 0; i < runs.size(); i++)
                ((Run) runs.get(i)).discard();
        }
    }
}
