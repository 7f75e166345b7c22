/*
 * Tests the engine's tables directly, without SQL text: sorting, cursor movement, the JDBC result
 * set view, value conversion on insert, swap mode with tiny sort settings, and a HashIndex kept in
 * step with its table. Tests build their tables through columns() and people(), and plus() and
 * like() build the assignment and condition vectors that updateWhere and deleteWhere take.
 * Catalog's mode and the SwapManager sort settings are static and shared by every test, so the
 * tests that change them rely on resetModes to put them back after each test.
 */
package com.syroZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import velvinex.utils.StringUtils;
import velvinex.utils.swap.SwapManager;

/**
 * The engine's own jobs, through SQLTable, its result set, HashIndex and the swap mode.
 */
class EngineTest {

    /**
     * These are read when the class loads, before any test changes them, so resetModes can restore
     * the starting values.
     */
    private static final int BUFFER = SwapManager.sortRecordsBuffer, FILES = SwapManager.sortNumberOfFiles;

    /**
     * Runs after every test, passing or failing, so swap mode or shrunken sort buffers never carry
     * over into the next test.
     */
    @AfterEach
    void resetModes() {
        Catalog.setMemoryMode();
        SwapManager.sortRecordsBuffer = BUFFER;
        SwapManager.sortNumberOfFiles = FILES;
    }

    /** Columns ID int, NAME string, SCORE double. */
    private static Columns columns() {
        Columns cols = new Columns();
        cols.add(new Column("ID", 2));
        cols.add(new Column("NAME", 0));
        cols.add(new Column("SCORE", 5));
        return cols;
    }

    private static SQLTable people() throws Exception {
        SQLTable t = new SQLTable(columns());
        // Rows go in out of ID order (3, 1, 2) so that a sort by ID shows a change, and alice's
        // SCORE is null so that the placement of nulls can be tested.
        t.insert(new Object[] {3, "carol", 7.5});
        t.insert(new Object[] {1, "alice", null});
        t.insert(new Object[] {2, "bob", 9.0});
        return t;
    }

    /**
     * Gives the first column of each row in the table's current order, which after sort() is the
     * sorted order.
     */
    private static List<Object> ids(SQLTable t) {
        List<Object> ids = new ArrayList<>();
        for (int i = 0; i < t.getRowCount(); i++)
            ids.add(t.getRecord(i).getObject(0));
        return ids;
    }

    /** An assignment "column = column + add". */
    private static Vector plus(String column, int add) {
        // The right side is the column chained through next to a constant and joined by op; the
        // tests expect the column to grow by add, for example an ID of 19 becoming 119.
        ColumnRef ref = new ColumnRef(new Column(column));
        ref.next = new ConstantValue(add);
        ref.op = 2;
        Vector v = new Vector();
        v.add(new UpdateAssignment(new Column(column), ref));
        return v;
    }

    private static Vector like(String column, String pattern) {
        Vector v = new Vector();
        // The tests pass upper-case patterns such as %A%E and expect them to match lower-case
        // names.
        v.add(new LikeCondition(new ColumnRef(new Column(column)), pattern, false));
        return v;
    }

    @Test
    void tableSortsNavigatesAndPrints() throws Exception {
        SQLTable t = people();
        SortItems byId = new SortItems();
        // The boolean is the direction: false on ID gives 3, 2, 1, so false is descending and true
        // ascending.
        byId.add(new Column("ID"), false);
        t.sort(byId);
        assertEquals(List.of(3, 2, 1), ids(t));
        SortItems byName = new SortItems();
        // A sort item can also name a column by number from 1: 2 is NAME, and alice, bob, carol
        // gives IDs 1, 2, 3.
        byName.add(2, true);
        t.sort(byName);
        assertEquals(List.of(1, 2, 3), ids(t));
        SortItems byScore = new SortItems();
        // SCORE descending puts bob's 9.0 before carol's 7.5 and alice's null after both.
        byScore.add(3, false);
        t.sort(byScore);
        assertEquals(List.of(2, 3, 1), ids(t), "nulls last");
        // Both rows have a null SCORE, so their order comes only from the second item, ID
        // ascending.
        SQLTable twoNulls = new SQLTable(columns());
        twoNulls.insert(new Object[] {1, "a", null});
        twoNulls.insert(new Object[] {2, "b", null});
        SortItems byScoreThenId = new SortItems();
        byScoreThenId.add(new Column("SCORE"), true);
        byScoreThenId.add(new Column("ID"), true);
        twoNulls.sort(byScoreThenId);
        assertEquals(List.of(1, 2), ids(twoNulls), "equal nulls go on to the next sort column");
        SortItems bad = new SortItems();
        // Only three columns exist, so number 4 makes the sort throw.
        bad.add(4, true);
        assertThrows(SQLEngineException.class, () -> t.sort(bad));

        // The table keeps the last sort, bob, carol, alice, so the first record is bob, and
        // stepping back from alice lands on carol at position 1, which shows the cursor counts
        // from 0.
        t.firstRecord();
        assertTrue(t.isFirst());
        assertEquals("bob", t.getRecord(t.getCursorPos()).getObject(1));
        t.lastRecord();
        assertTrue(t.isLast());
        assertEquals("carol", t.prevRecord().getObject(1));
        assertEquals(1, t.getCursorPos());
        // Positions outside 0 to 2 give null instead of throwing.
        assertNull(t.getRecord(3));
        assertNull(t.getRecord(-1));

        String text = t.toString();
        for (String s : new String[] {"ID", "NAME", "SCORE", "alice", "bob", "carol", "7.5", "9.0"})
            assertTrue(text.contains(s), s);
    }

    @Test
    void resultSetReadsScrollsAndDescribes() throws Exception {
        SQLTable t = people();
        // No sort has run, so the result set reads carol, alice, bob in insert order.
        ResultSet rs = t.getResultSet();
        ResultSetMetaData md = rs.getMetaData();
        assertEquals(3, md.getColumnCount());
        assertEquals("NAME", md.getColumnName(2));
        assertEquals(Types.INTEGER, md.getColumnType(1));
        assertEquals(Types.VARCHAR, md.getColumnType(2));
        assertEquals("DOUBLE", md.getColumnTypeName(3));
        assertEquals(Double.class.getName(), md.getColumnClassName(3));
        assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, rs.getType());

        assertTrue(rs.isBeforeFirst());
        // Before the first next() there is no current row, so a getter throws.
        assertThrows(SQLException.class, () -> rs.getInt(1), "no current row");
        assertTrue(rs.next());
        // Labels match regardless of case: id finds ID.
        assertEquals(3, rs.getInt("id"));
        assertEquals("3", rs.getString(1));
        assertEquals(3L, rs.getLong(1));
        assertEquals("carol", rs.getString("NAME"));
        assertEquals(7.5, rs.getDouble(3));
        assertEquals("7.5", rs.getBigDecimal(3).toPlainString());
        assertFalse(rs.wasNull());
        assertEquals(Integer.valueOf(3), rs.getObject(1));
        // Reading a text column as an int throws rather than giving 0, and so do column 4 and an
        // unknown label.
        assertThrows(SQLException.class, () -> rs.getInt(2), "carol is no number");
        assertThrows(SQLException.class, () -> rs.getInt(4));
        assertThrows(SQLException.class, () -> rs.getInt("NOPE"));

        assertTrue(rs.next());
        // alice's SCORE is null: getDouble gives 0.0, wasNull then reports true, and getString
        // gives null.
        assertEquals(0.0, rs.getDouble(3));
        assertTrue(rs.wasNull());
        assertNull(rs.getString(3));
        assertEquals(2, rs.getRow());

        // absolute counts from 1, and a negative number counts back from the end, so -3 of 3 rows
        // is the first; absolute(4) is past the end and leaves the cursor after the last row.
        assertTrue(rs.absolute(3));
        assertTrue(rs.isLast());
        assertEquals("bob", rs.getString(2));
        assertTrue(rs.previous());
        assertEquals("alice", rs.getString(2));
        assertTrue(rs.absolute(-3));
        assertTrue(rs.isFirst());
        assertFalse(rs.previous());
        assertTrue(rs.isBeforeFirst());
        assertTrue(rs.last());
        assertEquals(3, rs.getRow());
        assertFalse(rs.next());
        assertTrue(rs.isAfterLast());
        assertThrows(SQLException.class, () -> rs.getString(1));
        assertTrue(rs.first());
        assertEquals(3, rs.getInt(1));
        assertFalse(rs.absolute(4));
        assertTrue(rs.isAfterLast());

        // The limit set on the table applies to the result set already open: last() now stops at
        // row 2.
        t.setMaxRows(2);
        assertTrue(rs.last());
        assertEquals(2, rs.getRow());
        // With max rows type 1 the limit is read as a percentage; the test expects 67 percent of 3
        // rows, 2.01, to allow 2 rows through the table's own beforeFirst, hasNext and next.
        t.setMaxRowsType(1);
        t.setMaxRows(67);
        int read = 0;
        for (t.beforeFirst(); t.hasNext(); t.next())
            read++;
        assertEquals(2, read, "67 percent of 3 rows");
        rs.close();
        assertThrows(SQLException.class, rs::next);
    }

    @Test
    void insertConvertsValuesToTheColumnKinds() throws Exception {
        Columns cols = new Columns();
        cols.add(new Column("N", 2));
        cols.add(new Column("D", 3));
        cols.add(new Column("S", 0));
        SQLTable t = new SQLTable(cols);
        // The text is written and parsed with the same default SimpleDateFormat, so the expected
        // value is format.parse(text), not the original Date, whose full precision the text may
        // not carry.
        SimpleDateFormat format = new SimpleDateFormat();
        String text = format.format(new Date(1_000_000_000_000L));
        // An int column takes " 42" with its space, a date column takes the formatted text, and a
        // string column turns 17L into "17".
        t.insert(new Object[] {" 42", text, 17L});
        assertEquals(List.of(42, format.parse(text), "17"), List.of(t.getRecord(0).getRecordObjects()));
        // Values that don't convert throw, and the failed inserts add no row, so the count stays
        // at 1.
        assertThrows(SQLEngineException.class, () -> t.insert(new Object[] {"abc", null, null}));
        assertThrows(SQLEngineException.class, () -> t.insert(new Object[] {1, "not a date", null}));
        assertEquals(1, t.getRowCount());

        ResultSet rs = t.getResultSet();
        rs.next();
        // The result set gives the date back as the same text, and getTimestamp gives the same
        // instant.
        assertEquals(text, rs.getString(2));
        assertEquals(format.parse(text).getTime(), rs.getTimestamp(2).getTime());
        assertEquals(17, rs.getInt(3));
    }

    @Test
    void swapModeKeepsSortsUpdatesAndDeletesEveryRow() throws Exception {
        Catalog.setSwapMode();
        // With 4 rows sorted in memory at a time and 2 runs merged at a time, sorting 20 rows
        // needs 5 runs and more than one merge pass.
        SwapManager.sortRecordsBuffer = 4;
        SwapManager.sortNumberOfFiles = 2;
        SQLTable t = new SQLTable(columns(), 3);
        assertFalse(t.isTableInMemoryOnly());
        for (int i = 0; i < 20; i++) {
            // i * 7 % 20 visits each of 0 to 19 once, since 7 and 20 share no factor, in the order
            // 0, 7, 14, 1 and so on; ids divisible by 3 get a null SCORE, the others id / 2.0.
            int id = i * 7 % 20;
            t.insert(new Object[] {id, "n" + id, id % 3 == 0 ? null : id / 2.0});
        }
        assertEquals(20, t.getRowCount());
        // Rows keep insert order: the last insert, i = 19, has id 133 % 20 = 13 and SCORE 6.5.
        assertEquals(List.of(0, 7, 14, 1), ids(t).subList(0, 4));
        assertEquals("13|n13|6.5", SqlTest.rows(t).get(19));

        SortItems byId = new SortItems();
        byId.add(new Column("ID"), true);
        t.sort(byId);
        List<Object> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++)
            expected.add(i);
        assertEquals(expected, ids(t));

        // A null condition updates all 20 rows; ID 19 becomes 119 while its name stays n19.
        assertEquals(20, t.updateWhere(plus("ID", 100), null));
        assertEquals(119, t.getRecord(19).getObject(0));
        assertEquals("n19", t.getRecord(19).getObject(1));

        // n1% matches n1 and n10 to n19, 11 rows, leaving ids 100 and 102 to 109.
        assertEquals(11, t.deleteWhere(like("NAME", "n1%")));
        assertEquals(List.of(100, 102, 103, 104, 105, 106, 107, 108, 109), ids(t));
        // The clone keeps its 9 rows after an empty condition list deletes every row of the
        // original.
        SQLTable copy = (SQLTable) t.clone();
        t.deleteWhere(new Vector());
        assertEquals(0, t.getRowCount());
        assertEquals(9, copy.getRowCount());
        // Row 2 of the copy comes from id 3, whose SCORE was null because 3 is divisible by 3.
        assertEquals("103|n3|null", SqlTest.rows(copy).get(2));
    }

    @Test
    void hashIndexFollowsItsTableInMemoryAndSwapMode() throws Exception {
        // The same steps run in memory mode, then in swap mode; resetModes restores memory mode
        // afterwards.
        indexCase();
        Catalog.setSwapMode();
        indexCase();
    }

    private void indexCase() throws Exception {
        SQLTable t = people();
        Columns key = new Columns();
        key.add(new Column("ID"));
        HashIndex index = new HashIndex(t, key);
        assertEquals(List.of("2|bob|9.0"), SqlTest.rows(index.getTableForKey(List.of(2))));
        assertEquals(0, index.getTableForKey(List.of(9)).getRowCount());
        // A key with two values for a one-column index throws.
        assertThrows(SQLEngineException.class, () -> index.getTableForKey(List.of(1, 2)));

        // A row inserted after the index was built is found through it.
        t.insert(new Object[] {4, "dave", 1.0});
        assertEquals(List.of("4|dave|1.0"), SqlTest.rows(index.getTableForKey(List.of(4))));

        // An empty condition list updates all 4 rows; each ID gains 10, so the index must move
        // dave from key 4 to 14 and alice from 1 to 11.
        assertEquals(4, t.updateWhere(plus("ID", 10), new Vector()));
        assertEquals(0, index.getTableForKey(List.of(4)).getRowCount());
        assertEquals(List.of("14|dave|1.0"), SqlTest.rows(index.getTableForKey(List.of(14))));
        assertEquals(List.of("11|alice|null"), SqlTest.rows(index.getTableForKey(List.of(11))));

        assertEquals(4, t.updateWhere(plus("SCORE", 1), null));
        // SCORE changes while the keys stay, and running it twice checks that the index still
        // finds those rows, with dave going from 1.0 to 3.0 and bob from 9.0 to 11.0.
        assertEquals(4, t.updateWhere(plus("SCORE", 1), null), "a second update of rows that keep their keys");
        assertEquals(List.of("14|dave|3.0"), SqlTest.rows(index.getTableForKey(List.of(14))));
        assertEquals(List.of("12|bob|11.0"), SqlTest.rows(index.getTableForKey(List.of(12))));

        // The pattern removes alice and dave, keys 11 and 14, while key 12 stays; the table keeps
        // carol and bob as 13 and 12 in insert order.
        assertEquals(2, t.deleteWhere(like("NAME", "%A%E")));
        assertEquals(0, index.getTableForKey(List.of(14)).getRowCount());
        assertEquals(0, index.getTableForKey(List.of(11)).getRowCount());
        assertEquals(List.of("12|bob|11.0"), SqlTest.rows(index.getTableForKey(List.of(12))));
        assertEquals(List.of(13, 12), ids(t));
    }

    @Test
    void simpleFuncsCalledDirectly() throws Exception {
        // sub_string takes a start from 0 and stops before the end, so 1 to 3 of abcd is bc;
        // to_int throws on text that isn't a number, and upper passes null through.
        assertEquals(3, SimpleFuncs.abs(-3));
        assertEquals("a+b+c", SimpleFuncs.replace_string("a-b-c", "-", "+"));
        assertEquals("x", SimpleFuncs.nvl((String) null, "x"));
        assertEquals(-1, SimpleFuncs.sgn(-2.5));
        assertEquals(12, SimpleFuncs.to_int("12"));
        assertThrows(Exception.class, () -> SimpleFuncs.to_int("twelve"));
        assertEquals("bc", SimpleFuncs.sub_string("abcd", 1, 3));
        assertNull(SimpleFuncs.upper(null));
    }

    @Test
    void likeWildcards() {
        // The last two arguments are the many-character and one-character wildcards; the pattern
        // must cover the whole text, so HELL doesn't match HELLO, % matches the empty string, and
        // _ needs exactly one character.
        assertTrue(StringUtils.isLike("HELLO", "H%O", '%', '_'));
        assertTrue(StringUtils.isLike("HELLO", "H_LL_", '%', '_'));
        assertTrue(StringUtils.isLike("HELLO", "%L%L%", '%', '_'));
        assertTrue(StringUtils.isLike("", "%", '%', '_'));
        assertFalse(StringUtils.isLike("HELLO", "H_O", '%', '_'));
        assertFalse(StringUtils.isLike("HELLO", "%X%", '%', '_'));
        assertFalse(StringUtils.isLike("HELLO", "HELL", '%', '_'));
        assertFalse(StringUtils.isLike("", "_", '%', '_'));
    }
}
