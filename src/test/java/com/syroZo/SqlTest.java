/*
 * Runs SQL text through a fresh Catalog in each test and checks the rows it returns or the counts
 * it reports. setUp creates emp, dept and nums and fills them with parameterised inserts, so every
 * test starts from the same four employees, three departments and one row of numbers. The helpers
 * p, query and update bind positional ? parameters from 1 upward, and rows turns a result table
 * into strings of values joined by |, which EngineTest uses as well. Refused statements are
 * checked through the SQLEngineException they throw.
 */
package com.syroZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * SQL text run through Catalog: the parser, the statements, conditions and functions.
 */
class SqlTest {

    /**
     * Replaced in setUp before each test, so one test's tables and rows never reach another.
     */
    private Catalog cat;

    /**
     * Keys are the parameter numbers counting from 1, matching the order of the ? marks: p("x", 4)
     * binds 1 to "x" and 2 to 4.
     */
    static Hashtable p(Object... values) {
        Hashtable params = new Hashtable();
        for (int i = 0; i < values.length; i++)
            params.put(i + 1, values[i]);
        return params;
    }

    /** The rows of a table, each its values joined by "|", null values as "null". */
    static List<String> rows(SQLTable t) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < t.getRowCount(); i++) {
            StringBuilder b = new StringBuilder();
            for (Object o : t.getRecord(i).getRecordObjects())
                b.append(b.length() > 0 ? "|" : "").append(o instanceof NullValue ? "null" : o);
            out.add(b.toString());
        }
        return out;
    }

    private List<String> query(String sql, Object... params) throws Exception {
        return rows(cat.executeQuery(sql, p(params)));
    }

    private int update(String sql, Object... params) throws Exception {
        return cat.executeUpdate(sql, p(params));
    }

    @BeforeEach
    void setUp() throws Exception {
        cat = new Catalog();
        cat.execute("CREATE TABLE emp (id INT, name VARCHAR(20), dept INT, salary DOUBLE);"
                + "CREATE TABLE dept (id INT, title VARCHAR(20), boss VARCHAR(20));"
                + "CREATE TABLE nums (a INT, b INT, c INT)");
        // Dan has no department; his null goes in as a Value wrapping null rather than as a bare
        // null.
        Object[][] emp = {{1, "Ann", 10, 1000.0}, {2, "Bob", 10, 1500.0}, {3, "Cid", 20, 2000.0}, {4, "Dan", null, 500.0}};
        for (Object[] r : emp)
            update("INSERT INTO emp VALUES (?, ?, ?, ?)", r[0], r[1], r[2] == null ? new Value(null) : r[2], r[3]);
        Object[][] dept = {{10, "Sales", "Ann"}, {20, "IT", "Zed"}, {40, "HR", "Dan"}};
        for (Object[] r : dept)
            update("INSERT INTO dept VALUES (?, ?, ?)", r);
        // nums holds one row, a = 10, b = 4, c = 3, used for the arithmetic checks.
        update("INSERT INTO nums VALUES (?, ?, ?)", 10, 4, 3);
    }

    @Test
    void selectItemsConstantsAndArithmetic() throws Exception {
        assertEquals(List.of("10|Sales|Ann", "20|IT|Zed", "40|HR|Dan"), query("SELECT * FROM dept ORDER BY id"));
        // Only employees whose dept matches a dept id appear, so Dan is left out.
        assertEquals(List.of("10|Sales|Ann|Ann", "10|Sales|Ann|Bob", "20|IT|Zed|Cid"),
                query("SELECT d.*, e.name FROM emp e, dept d WHERE e.dept = d.id ORDER BY e.id"));
        // left to right within a level, * and / before + and -
        assertEquals(List.of("3|43|70|-1|13"), query("SELECT a - b - c, a * b + c, a * (b + c), a / b - c, a + b - c + 2 FROM nums"));
        // Parameters can stand for select items and divisors: id 2 is Bob, and 1500.0 / 4 = 375.0.
        // Aliases come back upper-cased as K and WHO.
        SQLTable t = cat.executeQuery("SELECT ? AS k, emp.name AS who, salary / ? FROM emp WHERE id = ?", p("x", 4, 2));
        assertEquals(List.of("x|Bob|375.0"), rows(t));
        assertEquals("K", t.getColumns().get(0).getName());
        assertEquals("WHO", t.getColumns().get(1).getName());
    }

    @Test
    void whereComparisonsAndLogic() throws Exception {
        // Each operator against 1000 over salaries 1000, 1500, 2000 and 500 gives the listed ids,
        // compared as the list's toString.
        String[][] cases = {{"=", "[1]"}, {"<>", "[2, 3, 4]"}, {"!=", "[2, 3, 4]"}, {"<", "[4]"}, {">", "[2, 3]"}, {"<=", "[1, 4]"}, {">=", "[1, 2, 3]"}};
        for (String[] c : cases)
            assertEquals(c[1], query("SELECT id FROM emp WHERE salary " + c[0] + " ? ORDER BY id", 1000).toString(), c[0]);
        // AND binds tighter than OR and NOT applies only to the comparison after it: dept 10 with
        // salary not over 1200 gives Ann, and OR id 4 adds Dan.
        assertEquals(List.of("1", "4"), query("SELECT id FROM emp WHERE dept = ? AND NOT salary > ? OR id = ? ORDER BY id", 10, 1200, 4));
        // The brackets keep ids 1 and 2, and (salary + 0) > 1200 keeps only Bob's 1500.
        assertEquals(List.of("2"), query("SELECT id FROM emp WHERE (id = ? OR id = ?) AND (salary + ?) > ?", 1, 2, 0, 1200));
        assertEquals(List.of("4"), query("SELECT id FROM emp WHERE dept IS NULL"));
        assertEquals(List.of("1", "2", "3"), query("SELECT id FROM emp WHERE NOT dept IS NULL ORDER BY id"));
        assertEquals(List.of("1", "2", "3"), query("SELECT id FROM emp WHERE dept IS NOT NULL ORDER BY id"));
        // a comparison with NULL is unknown, and so is its negation
        assertEquals(List.of(), query("SELECT id FROM emp WHERE NOT dept = ? AND id = ?", 10, 4));
    }

    @Test
    void like() throws Exception {
        // a% finds Ann, so LIKE ignores case; _o_ needs exactly three letters, so _o finds
        // nothing.
        assertEquals(List.of("Ann"), query("SELECT name FROM emp WHERE name LIKE ?", "a%"));
        assertEquals(List.of("Bob"), query("SELECT name FROM emp WHERE name LIKE ?", "_o_"));
        assertEquals(List.of(), query("SELECT name FROM emp WHERE name LIKE ?", "_o"));
        assertEquals(List.of("Bob", "Cid", "Dan"), query("SELECT name FROM emp WHERE name NOT LIKE ? ORDER BY name", "A%"));
    }

    @Test
    void subqueries() throws Exception {
        // Sales is dept 10, so the IN subquery keeps Ann and Bob.
        assertEquals(List.of("Ann", "Bob"), query("SELECT name FROM emp WHERE dept IN (SELECT id FROM dept WHERE title = ?) ORDER BY name", "Sales"));
        // Removing the ids of dept 10 leaves Cid and Dan, Dan included though his dept is null,
        // since the test is on id.
        assertEquals(List.of("Cid", "Dan"), query("SELECT name FROM emp WHERE id NOT IN (SELECT id FROM emp WHERE dept = ?) ORDER BY name", 10));
        assertEquals(List.of("Cid"), query("SELECT name FROM emp WHERE salary = (SELECT MAX(salary) FROM emp)"));
        // A scalar subquery as a select item gives the same 2000.0 on every row, and ids below 30
        // keep depts 10 and 20.
        assertEquals(List.of("10|2000.0", "20|2000.0"), query("SELECT id, (SELECT MAX(salary) FROM emp) FROM dept WHERE id < ? ORDER BY id", 30));
        // The subquery's table counts among the used names; names are upper-cased before comparing
        // so their case doesn't matter.
        assertEquals(Set.of("EMP", "DEPT"), upper(Catalog.prepareQuery("SELECT id FROM emp WHERE dept IN (SELECT id FROM dept)").getUsedTableNames()));
    }

    private static Set<String> upper(Set<?> names) {
        Set<String> out = new HashSet<>();
        for (Object n : names)
            out.add(n.toString().toUpperCase());
        return out;
    }

    @Test
    void distinctAndOrderBy() throws Exception {
        // DISTINCT merges the two dept 10 rows.
        assertEquals(List.of("20", "10"), query("SELECT DISTINCT dept FROM emp WHERE dept IS NOT NULL ORDER BY dept DESC"));
        assertEquals(List.of("Dan", "Cid", "Bob", "Ann"), query("SELECT name FROM emp ORDER BY name DESC"));
        // ORDER BY 2 sorts by the second select item, NAME.
        assertEquals(List.of("1|Ann", "2|Bob", "3|Cid", "4|Dan"), query("SELECT id, name FROM emp ORDER BY 2"));
        assertEquals(List.of("Cid", "Bob", "Ann", "Dan"), query("SELECT name FROM emp ORDER BY salary DESC"));
        // Within dept 10, Bob's 1500 comes before Ann's 1000; dept 20 follows, and Dan's null dept
        // comes last in ascending order.
        assertEquals(List.of("Bob", "Ann", "Cid", "Dan"), query("SELECT name FROM emp ORDER BY dept ASC, salary DESC"));
        // One select item means ORDER BY 3 has no column to use, so it throws, and so does name
        // followed by 1.
        assertThrows(SQLEngineException.class, () -> query("SELECT name FROM emp ORDER BY 3"));
        assertThrows(SQLEngineException.class, () -> query("SELECT name FROM emp ORDER BY name, 1"));
    }

    @Test
    void aggregates() throws Exception {
        // COUNT(dept) skips Dan's null, COUNT(DISTINCT dept) counts 10 and 20, and AVG is 5000.0 /
        // 4 = 1250.0.
        assertEquals(List.of("4|3|2|5000.0|1250.0|2000.0"),
                query("SELECT COUNT(*), COUNT(dept), COUNT(DISTINCT dept), SUM(salary), AVG(salary), MAX(salary) FROM emp"));
        // The null dept forms its own group, sorted last and shown as null.
        assertEquals(List.of("10|2|2500.0", "20|1|2000.0", "null|1|500.0"),
                query("SELECT dept, COUNT(*) AS n, SUM(salary) FROM emp GROUP BY dept ORDER BY dept"));
        assertEquals(List.of("10|1250.0"), query("SELECT dept, AVG(salary) FROM emp GROUP BY dept HAVING COUNT(*) > ?", 1));
        // Without GROUP BY the whole table is one group: it stays when MAX 2000 exceeds 1000 and
        // goes when compared with 9000.
        assertEquals(List.of("4"), query("SELECT COUNT(*) FROM emp HAVING MAX(salary) > ?", 1000));
        assertEquals(List.of(), query("SELECT COUNT(*) FROM emp HAVING MAX(salary) > ?", 9000));
        cat.execute("CREATE TABLE empty (x INT)");
        // Over no rows COUNT gives 0 and SUM, AVG and MAX give null, but GROUP BY over no rows
        // gives no groups at all.
        assertEquals(List.of("0|0|null|null|null"), query("SELECT COUNT(*), COUNT(x), SUM(x), AVG(x), MAX(x) FROM empty"));
        assertEquals(List.of(), query("SELECT x, COUNT(*) FROM empty GROUP BY x"));
        // A plain column beside an aggregate without GROUP BY is refused.
        assertThrows(SQLEngineException.class, () -> query("SELECT name, COUNT(*) FROM emp"));
    }

    @Test
    void joins() throws Exception {
        // The placeholder takes the join kind; in a right join HR has no employee, so its row has
        // a null e.id and the test expects it last.
        String select = "SELECT e.name, d.title FROM emp e %s JOIN dept d ON e.dept = d.id ORDER BY e.id";
        assertEquals(List.of("Ann|Sales", "Bob|Sales", "Cid|IT"), query(String.format(select, "INNER")));
        assertEquals(List.of("Ann|Sales", "Bob|Sales", "Cid|IT", "Dan|null"), query(String.format(select, "LEFT OUTER")));
        List<String> right = query(String.format(select, "RIGHT"));
        assertEquals(List.of("Ann|Sales", "Bob|Sales", "Cid|IT", "null|HR"), right);
        // FULL keeps the 3 matches, Dan without a dept and HR without an employee: 5 rows.
        assertEquals(5, query(String.format(select, "FULL")).size());
        // The ON clause can hold several conditions; only Ann is the boss of her own department.
        assertEquals(List.of("Ann|Sales"), query("SELECT e.name, d.title FROM emp e JOIN dept d ON e.dept = d.id AND e.name = d.boss"));
        // In the self join a.id + 3 = b.id pairs id 1 with id 4, and only Dan has a null dept.
        assertEquals(List.of("Ann|Dan"), query("SELECT a.name, b.name FROM emp a, emp b WHERE a.id + ? = b.id AND b.dept IS NULL", 3));
        assertThrows(SQLEngineException.class, () -> query("SELECT * FROM emp e JOIN dept d ON e.nothing = d.id"));
    }

    @Test
    void union() throws Exception {
        // UNION drops duplicates across both sides: 10, 10, 20 and 10, 20, 40 give three rows,
        // while UNION ALL keeps all 6.
        assertEquals(List.of("10", "20", "40"), query("SELECT dept FROM emp WHERE dept IS NOT NULL UNION SELECT id FROM dept ORDER BY 1"));
        assertEquals(6, query("SELECT dept FROM emp WHERE dept IS NOT NULL UNION ALL SELECT id FROM dept").size());
    }

    @Test
    void insertUpdateDelete() throws Exception {
        // Listed columns take the values in their own order; the text 50 becomes the int 50 and
        // the unlisted boss is null.
        assertEquals(1, update("INSERT INTO dept (title, id) VALUES (?, ?)", "Ops", "50"));
        assertEquals(List.of("50|Ops|null"), query("SELECT * FROM dept WHERE id = ?", 50));
        cat.execute("CREATE TABLE names (n VARCHAR(20))");
        // INSERT with a SELECT adds the 3 employees that have a department, and
        // getRowProcessedCount reports the same 3.
        assertEquals(3, update("INSERT INTO names SELECT name FROM emp WHERE dept IS NOT NULL"));
        assertEquals(3, cat.getRowProcessedCount());
        // SET reads the old salary: 1000 * 2 and 1500 * 2 give 2000.0 and 3000.0.
        assertEquals(2, update("UPDATE emp SET salary = salary * ?, name = ? WHERE dept = ?", 2, "X", 10));
        assertEquals(List.of("1|X|2000.0", "2|X|3000.0"), query("SELECT id, name, salary FROM emp WHERE dept = ? ORDER BY id", 10));
        // After the update both X rows are over 1900 and below id 3, so both go.
        assertEquals(2, update("DELETE FROM emp WHERE salary > ? AND id < ?", 1900, 3));
        assertEquals(List.of("3", "4"), query("SELECT id FROM emp ORDER BY id"));
        // Too few values, a value that doesn't convert and an unknown table each throw.
        assertThrows(SQLEngineException.class, () -> update("INSERT INTO emp VALUES (?)", 1));
        assertThrows(SQLEngineException.class, () -> update("INSERT INTO emp (id) VALUES (?)", "abc"));
        assertThrows(SQLEngineException.class, () -> update("UPDATE nothing SET a = ?", 1));
    }

    @Test
    void createAndDropTables() throws Exception {
        // The statement is parsed without a catalog and run later; DECIMAL(8, 2) reports 8 as its
        // length, and running the same CREATE again throws because T2 exists.
        DML create = Catalog.prepareUpdate("CREATE TABLE t2 (a INT, b VARCHAR(10), c DECIMAL(8, 2))");
        assertEquals(3, ((CreateTableDML) create).getCols().size());
        assertEquals(8, ((CreateTableDML) create).getCols().get(2).getLength());
        cat.executeUpdate(create);
        // Table names match regardless of case: t2 is found as T2.
        assertNotNull(cat.getTable("T2"));
        assertThrows(SQLEngineException.class, () -> cat.executeUpdate(create));
        update("DROP TABLE t2");
        assertNull(cat.getTable("t2"));
        // DROP with FROM CACHE also removes the table, and a second DROP of it throws.
        update("DROP TABLE nums FROM CACHE");
        assertNull(cat.getTable("nums"));
        assertThrows(SQLEngineException.class, () -> update("DROP TABLE nums"));
    }

    @Test
    void hashIndexKeepsTheSameRows() throws Exception {
        // The same query must give the same rows before and after the index is created.
        String byDept = "SELECT id, name FROM emp WHERE dept = ? ORDER BY id";
        List<String> before = query(byDept, 10);
        update("CREATE HASH INDEX ix ON emp (dept)");
        assertEquals(before, query(byDept, 10));
        // After the index exists, Fay joins dept 10, Cid moves there, three names become Al and
        // Bob is deleted, so dept 10 holds ids 1, 3 and 5.
        update("INSERT INTO emp VALUES (?, ?, ?, ?)", 5, "Fay", 10, 10.0);
        update("UPDATE emp SET dept = ? WHERE id = ?", 10, 3);
        update("UPDATE emp SET name = ? WHERE id = ? OR id = ? OR id = ?", "Al", 1, 3, 5);
        update("DELETE FROM emp WHERE id = ?", 2);
        // The key given as the text "10" still finds the int dept 10 rows.
        assertEquals(List.of("1|Al", "3|Al", "5|Al"), query(byDept, "10"));
        assertEquals(List.of(), query(byDept, 20));
        // Once dropped, the index is gone but the query still works, and a second drop throws.
        update("DROP HASH INDEX ix");
        assertEquals(List.of("1|Al", "3|Al", "5|Al"), query(byDept, 10));
        assertThrows(SQLEngineException.class, () -> update("DROP HASH INDEX ix"));
    }

    @Test
    void executeRunsSeveralStatements() throws Exception {
        // Statements split at semicolons run in order, the empty one between ;; is passed over,
        // and the SELECT's table comes back.
        SQLTable t = cat.execute("CREATE TABLE m (x INT); CREATE TABLE n (y INT);; SELECT x FROM m");
        assertEquals("X", t.getColumns().get(0).getName());
        assertNotNull(cat.getTable("n"));
    }

    @Test
    void registeredFunctions() throws Exception {
        // A function is registered by an SQL name and the full name of a static method.
        Catalog.registerFunction("MYUPPER", "com.syroZo.SimpleFuncs.upper");
        Catalog.registerFunction("MYABS", "com.syroZo.SimpleFuncs.abs");
        // For Ann, MYABS(-4 - 1) is 5 and MYABS(1000.0 - 1500) is 500.0.
        assertEquals(List.of("ANN|5|500.0"), query("SELECT MYUPPER(name), MYABS(? - id), MYABS(salary - ?) FROM emp WHERE id = ?", -4, 1500, 1));
        // An unknown function is refused when the query is prepared.
        assertThrows(SQLEngineException.class, () -> Catalog.prepareQuery("SELECT NOFUNC(name) FROM emp"));
    }

    @Test
    void badStatementsRefused() {
        // Misspelt keywords, missing parts, an unclosed quote or bracket, trailing words, an
        // unknown column type and LIKE with a column as its pattern each throw.
        String[] bad = {"SELEC * FROM emp", "SELECT FROM emp", "SELECT * FROM emp WHERE", "SELECT * FROM emp WHERE id = 'x",
                "INSERT INTO emp VALUES (1", "SELECT * FROM emp extra words", "CREATE TABLE z (a BLOB)", "SELECT id FROM emp WHERE id LIKE id"};
        for (String sql : bad)
            assertThrows(SQLEngineException.class, () -> cat.execute(sql), sql);
        // These parse but fail when run or prepared: an unknown column, an unknown table, a ? with
        // no value bound, and prepareQuery given a statement that isn't a query.
        assertThrows(SQLEngineException.class, () -> query("SELECT nothing FROM emp"));
        assertThrows(SQLEngineException.class, () -> query("SELECT * FROM nothing"));
        assertThrows(SQLEngineException.class, () -> query("SELECT id FROM emp WHERE id = ?"));
        assertThrows(SQLEngineException.class, () -> Catalog.prepareQuery("DROP TABLE emp"));
    }
}
