/*
 * Tests the CSV store layer directly, below JDBC. A CSVStore over the temporary folder hands out
 * CSVTable objects, and the tests set their package-visible fields (delimiters, header, quoting,
 * comment and null markers, record separator, fixed width) before reading. Files are either read
 * record by record through a table reader or loaded into an in-memory SQLTable through
 * DefaultSQLTableAdapter and then appended or saved back. Results are compared as lists of value
 * lists, so typed values such as Integer and Date are checked as well as text and nulls.
 */
package velvinex.jdbc.csv.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syroZo.Columns;
import com.syroZo.SQLTable;
import com.syroZo.SortItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import velvinex.database.DefaultSQLTableAdapter;
import velvinex.database.DefaultStoreData;
import velvinex.database.DefaultStoreField;
import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.StoreTableReaderIF;

class CsvStoreTest {

    /**
     * Expected output uses the platform line separator because written lines end with it, while
     * test input files use "\n".
     */
    private static final String NL = System.lineSeparator();

    @TempDir
    Path dir;

    private CSVStore store() {
        // Each call makes a new store with empty properties, so each table() result comes from its
        // own store.
        return new CSVStore(dir.toString(), new Properties());
    }

    private CSVTable table(String name, String content) throws Exception {
        Files.writeString(dir.resolve(name), content);
        // The file is written before the table is looked up.
        return store().getStoreTable(name);
    }

    private static List<List<Object>> read(CSVTable t) throws StoreException {
        StoreTableReaderIF r = t.getReader();
        List<List<Object>> rows = new ArrayList<>();
        // Reads until nextRecord returns null, then closes the reader.
        for (StoreRecordIF rec; (rec = r.nextRecord()) != null;)
            rows.add(Arrays.asList(rec.getObjects()));
        r.close();
        return rows;
    }

    private static String names(CSVTable t) throws StoreException {
        StoreTableReaderIF r = t.getReader();
        StringBuilder b = new StringBuilder();
        for (StoreFieldIF f : r.getFields())
            b.append(b.length() > 0 ? "," : "").append(f.getName());
        r.close();
        return b.toString();
    }

    private static List<List<Object>> rows(SQLTable st) {
        List<List<Object>> rows = new ArrayList<>();
        // beforeFirst resets the cursor, so the same SQLTable can be listed again after an insert
        // or a sort.
        st.beforeFirst();
        while (st.hasNext())
            rows.add(Arrays.asList(st.next().getRecordObjects()));
        return rows;
    }

    private static List<Object> row(Object... values) {
        return Arrays.asList(values);
    }

    @Test
    void headerLineNamesColumnsUnlessSuppressed() throws Exception {
        CSVTable t = table("t", "a\tb\n1\tx\n");
        // The header line gives the column names, upper-cased from a,b to A,B, and is not returned
        // as data.
        assertEquals("A,B", names(t));
        assertEquals(List.of(row("1", "x")), read(t));

        // Setting this flag to true makes the first line a data row and names the columns by
        // position, 1 and 2.
        t.hasHeader = true;
        assertEquals("1,2", names(t));
        assertEquals(List.of(row("a", "b"), row("1", "x")), read(t));
    }

    @Test
    void quotedFieldsKeepSeparatorDoubledQuotesAndLineBreaks() throws Exception {
        // With ',' as the delimiter, the quoted "x,y" keeps its comma, doubled quotes become one,
        // and with quotedNewlines a quoted line break stays inside the field, so four file lines
        // give two records.
        CSVTable t = table("t", "A,B\n\"x,y\",\"say \"\"hi\"\"\"\n\"two\nlines\",z\n");
        t.fieldDelimiter = ',';
        t.quotedNewlines = true;
        assertEquals(List.of(row("x,y", "say \"hi\""), row("two\nlines", "z")), read(t));

        // A leading empty field before the tab reads as null and keeps its position.
        CSVTable u = table("u", "A\tB\n\tx\n");
        u.quotedNewlines = true;
        assertEquals(List.of(row(null, "x")), read(u), "a leading empty field stays");
    }

    @Test
    void nullMarkerAndEmptyFieldsAreNullBlanksTrimmedCommentsSkipped() throws Exception {
        // Comment lines are skipped both before the header and between rows; "  x y  " is trimmed
        // to "x y" keeping the inner space, "~" becomes null, and the trailing empty field is
        // null.
        CSVTable t = table("t", "#note\nA\tB\tC\n#skip\n  x y  \t~\t\n");
        t.commentPrefix = "#";
        t.nullMarker = "~";
        assertEquals("A,B,C", names(t));
        assertEquals(List.of(row("x y", null, null)), read(t));
    }

    @Test
    void customRowDelimiterEndsRecordsOutsideQuotesAndIsAppended() throws Exception {
        // "||" ends a record only outside quotes, so "p||q" stays one value; the last record is
        // read even without a closing separator.
        CSVTable t = table("t", "A,B||1,x||2,\"p||q\"");
        t.fieldDelimiter = ',';
        t.recordSeparator = "||";
        SQLTable st = DefaultSQLTableAdapter.getSQLTable(t);
        assertEquals(List.of(row("1", "x"), row("2", "p||q")), rows(st));

        // The appended row is written with the custom separator, and re-reading gives three
        // records.
        st.insert(new Object[] {"3", "y"});
        DefaultSQLTableAdapter.appendStoreTable(st, t, 1);
        assertEquals(List.of(row("1", "x"), row("2", "p||q"), row("3", "y")), read(t));
    }

    @Test
    void fixedWidthTableFromSchemaIsReadAndWritten() throws Exception {
        // The schema turns on fixed width for t and places NAME at characters 1-5 and QTY at 6-8:
        // in "ab     7", chars 1-5 are "ab   " (trimmed to ab) and 6-8 are "  7" (INT 7).
        Files.writeString(dir.resolve("s"), "t.fixedWidth = true\nt.1 = NAME VARCHAR(5) 1 1-5\nt.2 = QTY INT 2 6-8\n");
        CSVTable t = table("t", "NAME QTY\nab     7\ncd   12\n");
        t.readSchema("s");
        assertTrue(t.fixedWidth);
        SQLTable st = DefaultSQLTableAdapter.getSQLTable(t);
        assertEquals(List.of(row("ab", 7), row("cd", 12)), rows(st));

        DefaultSQLTableAdapter.saveSQLTable(st, t);
        // Saving pads each value to its width, left-aligned: "ab" becomes "ab   " and 7 becomes "7
        // ".
        assertEquals("NAME QTY" + NL + "ab   7  " + NL + "cd   12 " + NL, Files.readString(dir.resolve("t")));
        assertEquals(List.of(row("ab", 7), row("cd", 12)), read(t));
    }

    @Test
    void schemaTypesConvertValuesAndOutOfRangeColumnIsRefused() throws Exception {
        // Table u gets one column mapped to field 3, while its file has only two fields per line.
        Files.writeString(dir.resolve("s"), "t.1 = ID INT 1\nt.2 = BORN DATE 2\nu.1 = A INT 3\n");
        Date born = new GregorianCalendar(2021, 2, 4, 10, 30).getTime();
        // The date is written with SimpleDateFormat's default pattern, and the DATE column parses
        // it back to an equal Date.
        CSVTable t = table("t", "ID\tBORN\n7\t" + new SimpleDateFormat().format(born) + "\n");
        t.readSchema("s");
        assertEquals(List.of(row(7, born)), read(t));

        CSVTable u = table("u", "1\t2\n");
        u.hasHeader = true;
        u.readSchema("s");
        // The out-of-range column is refused when the reader is opened.
        assertThrows(StoreException.class, u::getReader);
    }

    @Test
    void storeCreatesAppendsRewritesAndDeletesTables() throws Exception {
        CSVStore store = store();
        StoreFieldIF[] fields = {new DefaultStoreField("NAME", Types.VARCHAR), new DefaultStoreField("AGE", Types.INTEGER)};
        store.createStoreTable("People", fields, new Properties());
        // A new table file holds only the tab-separated header and a line ending.
        assertEquals("NAME\tAGE" + NL, Files.readString(dir.resolve("People")));
        // Table names are matched without regard to case, so "PEOPLE" clashes with the existing
        // "People"; findTableName returns the name as stored.
        assertThrows(StoreException.class, () -> store.createStoreTable("PEOPLE", fields, new Properties()));
        assertEquals("People", store.findTableName("people"));

        // The appended quoted "bob" reads back unquoted.
        Files.writeString(dir.resolve("People"), "\"bob\"\t40", StandardOpenOption.APPEND);
        CSVTable t = store.getStoreTable("PEOPLE");
        SQLTable st = DefaultSQLTableAdapter.getSQLTable(t);
        st.insert(new Object[] {"ann", "3\t0"});
        DefaultSQLTableAdapter.appendStoreTable(st, t, 1);
        assertEquals(List.of(row("bob", "40"), row("ann", "3\t0")), read(t));

        st = DefaultSQLTableAdapter.getSQLTable(t);
        st.insert(new Object[] {"cy", null});
        DefaultSQLTableAdapter.saveSQLTable(st, t);
        // Saving rewrites the whole file, quoting every non-null value so the tab in "3\t0" stays
        // inside its field; null is written as an empty field and reads back as null.
        assertEquals("NAME\tAGE" + NL + "\"bob\"\t\"40\"" + NL + "\"ann\"\t\"3\t0\"" + NL + "\"cy\"\t" + NL,
                Files.readString(dir.resolve("People")));
        assertEquals(List.of(row("bob", "40"), row("ann", "3\t0"), row("cy", null)), read(t));

        // Deleting by the lower-case name removes People, and a second delete is refused.
        store.deleteStoreTable("people");
        assertFalse(Files.exists(dir.resolve("People")));
        assertThrows(StoreException.class, () -> store.deleteStoreTable("people"));
    }

    @Test
    void missingTableFileIsRefused() {
        // Looking up a missing table does not fail; only opening a reader or a writer does.
        CSVTable t = store().getStoreTable("none");
        assertThrows(StoreException.class, t::getReader);
        assertThrows(StoreException.class, () -> t.getWriter(null));
    }

    @Test
    void storeDataTableIsReadAndSorted() throws Exception {
        CSVTable t = table("t", "N\tV\nc\t3\na\t1\nb\t2\n");
        StoreTableReaderIF r = t.getReader();
        Columns columns = DefaultSQLTableAdapter.convertFields2Columns(r.getFields());
        r.close();
        // The SQLTable is backed by the store table itself and lists rows in file order.
        SQLTable st = new SQLTable(columns, new DefaultStoreData(t));
        assertEquals(List.of(row("c", "3"), row("a", "1"), row("b", "2")), rows(st));

        SortItems items = new SortItems();
        items.add(columns.get(0), false);
        st.sort(items);
        // Sorted on the first column with false, the rows come out c, b, a.
        assertEquals(List.of(row("c", "3"), row("b", "2"), row("a", "1")), rows(st));
    }

    @Test
    void folderWithoutWriteBitsIsReadOnly() throws Exception {
        CSVStore store = store();
        assertFalse(store.csvDir.isReadOnly());
        Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("r-xr-xr-x"));
        try {
            // isReadOnly follows the folder's current write bits, so the same store reports
            // read-only after the change.
            assertTrue(store.csvDir.isReadOnly());
        } finally {
            // Owner rights are restored so the temporary folder can still be cleaned up after the
            // test.
            Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwx------"));
        }
    }
}
