package velvinex.utils.swap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import com.syroZo.NullValue;

import velvinex.database.StoreFieldIF;
import velvinex.database.types.MemoType;

/**
 * A list of rows (each an ArrayList of values) that keeps its first rows in memory, up to its
 * cache size, and the others in a temp file, read back by their offsets.
 */
public class SwapList {

    private static final int DEFAULT_CACHE_SIZE = 1000;

    private static final byte NULL = 0, STRING = 1, INTEGER = 2, LONG = 3, FLOAT = 4, DOUBLE = 5,
            DATE = 6, BOOLEAN = 7, MEMO = 8;

    private final StoreFieldIF[] fields;
    private final int cacheSize;
    private final String cachePath;
    private final String cacheName;
    private final ArrayList cache = new ArrayList();
    private long[] offsets = new long[16];
    private int swapped = 0;
    private File file = null;
    private RandomAccessFile access = null;

    public SwapList(StoreFieldIF[] fields) {
        this(fields, 0, null, null);
    }

    /**
     * @param cacheSize how many rows stay in memory; 0 or less for the default
     * @param cachePath the folder of the temp file; empty for SwapManager.DEFAULT_TEMP_PATH
     * @param cacheName the start of the temp file's name
     */
    public SwapList(StoreFieldIF[] fields, int cacheSize, String cachePath, String cacheName) {
        this.fields = fields;
        this.cacheSize = cacheSize > 0 ? cacheSize : DEFAULT_CACHE_SIZE;
        this.cachePath = cachePath == null || cachePath.length() == 0 ? SwapManager.DEFAULT_TEMP_PATH : cachePath;
        this.cacheName = cacheName;
    }

    StoreFieldIF[] getFields() {
        return fields;
    }

    /**
     * @return a new empty list with the same fields and settings
     */
    SwapList emptyCopy() {
        return new SwapList(fields, cacheSize, cachePath, cacheName);
    }

    public int size() {
        return cache.size() + swapped;
    }

    public void add(ArrayList row) {
        if (swapped == 0 && cache.size() < cacheSize) {
            cache.add(row);
            return;
        }
        if (swapped == offsets.length)
            offsets = Arrays.copyOf(offsets, swapped * 2);
        offsets[swapped++] = append(row);
    }

    public ArrayList get(int i) {
        if (i < cache.size())
            return (ArrayList) cache.get(i);
        try {
            RandomAccessFile f = file();
            f.seek(offsets[i - cache.size()]);
            byte[] bytes = new byte[f.readInt()];
            f.readFully(bytes);
            return readRow(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Replaces a row; a row of the file is written anew at its end.
     */
    public void set(int i, ArrayList row) {
        if (i < cache.size())
            cache.set(i, row);
        else
            offsets[i - cache.size()] = append(row);
    }

    /**
     * Drops every row and deletes the temp file.
     */
    public void clear() {
        cache.clear();
        swapped = 0;
        close();
        if (file != null)
            file.delete();
        file = null;
    }

    /**
     * Lets the temp file go; it is opened again when a row of it is wanted.
     */
    void close() {
        try {
            if (access != null)
                access.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            access = null;
        }
    }

    /**
     * Writes a row at the end of the temp file.
     * @return its offset
     */
    private long append(ArrayList row) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writeRow(new DataOutputStream(bytes), row);
            RandomAccessFile f = file();
            long offset = f.length();
            f.seek(offset);
            f.writeInt(bytes.size());
            f.write(bytes.toByteArray());
            return offset;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private RandomAccessFile file() throws IOException {
        if (access == null) {
            if (file == null) {
                file = Files.createTempFile(Paths.get(cachePath), cacheName, null).toFile();
                file.deleteOnExit();
            }
            access = new RandomAccessFile(file, "rw");
        }
        return access;
    }

    /**
     * Writes a row: the number of its values, then each value as a tag and its data.
     */
    public static void writeRow(DataOutput out, ArrayList row) throws IOException {
        out.writeInt(row.size());
        for (int i = 0; i < row.size(); i++) {
            Object o = row.get(i);
            if (o == null || o instanceof NullValue) {
                out.writeByte(NULL);
            } else if (o instanceof String) {
                out.writeByte(STRING);
                writeText(out, (String) o);
            } else if (o instanceof Integer) {
                out.writeByte(INTEGER);
                out.writeInt(((Integer) o).intValue());
            } else if (o instanceof Long) {
                out.writeByte(LONG);
                out.writeLong(((Long) o).longValue());
            } else if (o instanceof Float) {
                out.writeByte(FLOAT);
                out.writeFloat(((Float) o).floatValue());
            } else if (o instanceof Double) {
                out.writeByte(DOUBLE);
                out.writeDouble(((Double) o).doubleValue());
            } else if (o instanceof Date) {
                out.writeByte(DATE);
                out.writeLong(((Date) o).getTime());
            } else if (o instanceof Boolean) {
                out.writeByte(BOOLEAN);
                out.writeBoolean(((Boolean) o).booleanValue());
            } else if (o instanceof MemoType) {
                out.writeByte(MEMO);
                writeText(out, ((MemoType) o).getText());
            } else {
                throw new IOException("A value of " + o.getClass().getName() + " can't be written to a swap file");
            }
        }
    }

    /**
     * Reads a row written by writeRow.
     */
    public static ArrayList readRow(DataInput in) throws IOException {
        int n = in.readInt();
        ArrayList row = new ArrayList(n);
        for (int i = 0; i < n; i++)
            row.add(readValue(in));
        return row;
    }

    private static Object readValue(DataInput in) throws IOException {
        byte tag = in.readByte();
        switch (tag) {
            case NULL: return NullValue.getNullValue();
            case STRING: return readText(in);
            case INTEGER: return Integer.valueOf(in.readInt());
            case LONG: return Long.valueOf(in.readLong());
            case FLOAT: return Float.valueOf(in.readFloat());
            case DOUBLE: return Double.valueOf(in.readDouble());
            case DATE: return new Date(in.readLong());
            case BOOLEAN: return Boolean.valueOf(in.readBoolean());
            case MEMO: return new MemoType(readText(in));
            default: throw new IOException("Unknown value tag " + tag + " in a swap file");
        }
    }

    private static void writeText(DataOutput out, String s) throws IOException {
        if (s == null) {
            out.writeInt(-1);
            return;
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readText(DataInput in) throws IOException {
        int n = in.readInt();
        if (n == -1)
            return null;
        byte[] bytes = new byte[n];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
