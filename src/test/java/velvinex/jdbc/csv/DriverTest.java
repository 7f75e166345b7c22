/*
 * Exercises the CSV JDBC driver end to end through java.sql. Before every test, a fresh temporary
 * folder gets two tab-separated files, people and depts, and connections are opened by passing
 * that folder path to DriverManager. Query results are compared as comma-joined strings built by
 * the rows and query helpers. Writes are checked by counting the lines in the files on disk. Some
 * tests reach into driver internals, such as the store's readOnlySubMode flag, or change the
 * folder's permissions and restore them before finishing.
 */
package velvinex.jdbc.csv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DriverTest {

	/**
	 * Several tests use this statement; each committed run adds one line to people, taking it from
	 * 4 lines (header plus three rows) to 5.
	 */
	private static final String INSERT_DAN = "INSERT INTO people VALUES ('4', 'Dan', '52', '20')";

	@TempDir
	Path dir;

	@BeforeAll
	static void loadDriver() throws Exception {
		// Loading the driver class before any test is what lets DriverManager.getConnection accept
		// the bare folder paths used in open(); the tests never name the driver otherwise.
		Class.forName( "velvinex.jdbc.csv.CsvDriver" );
	}

	@BeforeEach
	void writeFiles() throws IOException {
		// people starts with a header and three rows, so lines("people") is 4 until a write
		// reaches the file; the DID values in depts match the DEPT values in people for the join
		// test.
		csv( "people", "ID|NAME|AGE|DEPT", "1|Ann|45|10", "2|Bob|25|20", "3|Cid|38|10" );
		csv( "depts", "DID|DNAME", "10|Sales", "20|Labs" );
	}

	/** Writes a CSV file: the given lines, '|' standing for the tab separator. */
	private void csv( final String name, final String... lines ) throws IOException {
		final StringBuilder b = new StringBuilder();
		for ( final String line : lines )
			b.append( line.replace( '|', '\t' ) ).append( System.lineSeparator() );
		// Overwrites the whole file, which the cache test relies on to change people underneath an
		// open connection.
		Files.writeString( dir.resolve( name ), b );
	}

	/**
	 * The count includes the header line.
	 */
	private int lines( final String name ) throws IOException {
		return Files.readAllLines( dir.resolve( name ) ).size();
	}

	private Connection open() throws SQLException {
		// The URL is only the folder path, with no scheme prefix; properties may follow after a
		// '?'.
		return DriverManager.getConnection( dir.toString() );
	}

	/** The rows of a result set, each as its values joined by commas. */
	private static List<String> rows( final ResultSet rs ) throws SQLException {
		final List<String> out = new ArrayList<>();
		// The column count is read once from the metadata; getString on an SQL null gives null,
		// which StringBuilder appends as "null", as the insert test expects.
		final int n = rs.getMetaData().getColumnCount();
		while ( rs.next() ) {
			final StringBuilder b = new StringBuilder();
			for ( int i = 1; i <= n; i++ )
				b.append( i > 1 ? "," : "" ).append( rs.getString( i ) );
			out.add( b.toString() );
		}
		return out;
	}

	private static List<String> query( final Connection c, final String sql ) throws SQLException {
		return rows( c.createStatement().executeQuery( sql ) );
	}

	@Test
	void connectsToAFolderAndRefusesAMissingOne() throws Exception {
		try ( Connection c = open() ) {
			assertFalse( c.isClosed() );
		}
		// the folder path may be followed by ?name=value&... properties
		try ( Connection c = DriverManager.getConnection( dir + "?a=1&b=2" ) ) {
			assertEquals( List.of( "3" ), query( c, "SELECT COUNT(*) FROM people" ) );
		}
		// A folder that does not exist is refused at connect time, not at the first query.
		assertThrows( SQLException.class, () -> DriverManager.getConnection( dir.resolve( "missing" ).toString() ) );
	}

	@Test
	void selectsWithWhereAndOrderByReadThroughTheResultSet() throws Exception {
		try ( Connection c = open(); Statement s = c.createStatement() ) {
			// WHERE keeps Ann (45) and Cid (38) and drops Bob (25); DESC puts Cid first, so row 1
			// is Cid,38 and row 2 is Ann.
			final ResultSet rs = s.executeQuery( "SELECT name, age FROM people WHERE age > 30 ORDER BY name DESC" );
			assertEquals( ResultSet.FETCH_FORWARD, s.getFetchDirection() );
			final ResultSetMetaData md = rs.getMetaData();
			assertEquals( 2, md.getColumnCount() );
			assertTrue( md.getColumnName( 1 ).equalsIgnoreCase( "NAME" ), md.getColumnName( 1 ) );
			assertTrue( rs.next() );
			assertEquals( "Cid", rs.getString( "NAME" ) );
			assertEquals( 38, rs.getInt( 2 ) );
			// The result set scrolls even though the fetch direction is forward: absolute(2)
			// reaches Ann, previous() returns to Cid, and absolute(3) is past the two rows, so it
			// gives false.
			assertTrue( rs.absolute( 2 ) );
			assertEquals( "Ann", rs.getString( 1 ) );
			assertTrue( rs.previous() );
			assertEquals( "Cid", rs.getString( 1 ) );
			assertFalse( rs.absolute( 3 ) );

			// The row limit applies to the next query on the same statement; ordered by name,
			// Ann,45 is the only row kept.
			s.setMaxRows( 1 );
			assertEquals( List.of( "Ann,45" ), rows( s.executeQuery( "SELECT name, age FROM people ORDER BY name" ) ) );
		}
	}

	@Test
	void joinsTwoFilesAndGroupsWithCount() throws Exception {
		try ( Connection c = open() ) {
			// The join maps dept 10 to Sales and 20 to Labs; in the grouped query, dept 10 holds
			// Ann and Cid (2) and dept 20 holds Bob (1).
			assertEquals( List.of( "Ann,Sales", "Bob,Labs", "Cid,Sales" ),
					query( c, "SELECT p.name, d.dname FROM people p JOIN depts d ON p.dept = d.did ORDER BY p.name" ) );
			assertEquals( List.of( "10,2", "20,1" ), query( c, "SELECT dept, COUNT(*) FROM people GROUP BY dept ORDER BY dept" ) );
		}
	}

	@Test
	void insertedRowsAreAppendedToTheFileAndReadByANewConnection() throws Exception {
		try ( Connection c = open() ) {
			// Auto-commit is on by default, so each insert reaches the file at once.
			assertEquals( 1, c.createStatement().executeUpdate( INSERT_DAN ) );
			final PreparedStatement ps = c.prepareStatement( "INSERT INTO people (id, name, age, dept) VALUES (?, ?, ?, ?)" );
			ps.setInt( 1, 5 );
			ps.setString( 2, "Eve" );
			// Age is given as the number 33 with a VARCHAR target; dept is SQL null and reads back
			// as "null" through the rows helper.
			ps.setObject( 3, 33, Types.VARCHAR );
			ps.setNull( 4, Types.VARCHAR );
			assertEquals( 1, ps.executeUpdate() );
		}
		// 4 original lines plus Dan and Eve make 6.
		assertEquals( 6, lines( "people" ) );
		try ( Connection c = open() ) {
			assertEquals( List.of( "4,Dan,52,20", "5,Eve,33,null" ), query( c, "SELECT * FROM people WHERE id > 3 ORDER BY id" ) );
		}
	}

	@Test
	void withoutAutoCommitCommitWritesAndRollbackForgets() throws Exception {
		try ( Connection c = open() ) {
			// With auto-commit off, the insert stays out of the file (still 4 lines) until commit
			// writes it (5 lines).
			c.setAutoCommit( false );
			final Statement s = c.createStatement();
			s.executeUpdate( INSERT_DAN );
			assertEquals( 4, lines( "people" ) );
			c.commit();
			assertEquals( 5, lines( "people" ) );

			s.executeUpdate( "INSERT INTO people VALUES ('5', 'Eve', '33', '20')" );
			// Eve is visible to this connection before rollback (5 ids); rollback drops her from
			// its view, and the file stays at 5 lines.
			assertEquals( 5, query( c, "SELECT id FROM people" ).size() );
			c.rollback();
			assertEquals( List.of( "1", "2", "3", "4" ), query( c, "SELECT id FROM people ORDER BY id" ) );
			assertEquals( 5, lines( "people" ) );
		}
	}

	@Test
	void anUnsetParameterIsRefusedAndAQuotedMarkIsNoParameter() throws Exception {
		try ( Connection c = open() ) {
			// The quoted '?' is a literal, so there are only two parameters, name and id; with
			// only the first set, execution is refused.
			final PreparedStatement ps = c.prepareStatement( "SELECT name FROM people WHERE name = ? OR name = '?' OR id = ? ORDER BY name" );
			ps.setString( 1, "Bob" );
			assertThrows( SQLException.class, ps::executeQuery );
			ps.setInt( 2, 3 );
			// Bob matches by name and Cid by id 3.
			assertEquals( List.of( "Bob", "Cid" ), rows( ps.executeQuery() ) );
		}
	}

	@Test
	void updateAndDeleteAreRefusedInTheReadOnlySubModeElseRewriteTheFile() throws Exception {
		// By default the store runs in a read-only sub mode that rejects UPDATE and DELETE while
		// still allowing INSERT.
		final String update = "UPDATE people SET age = '50' WHERE id = '1'";
		final String delete = "DELETE FROM people WHERE id = '2'";
		try ( Connection c = open(); Statement s = c.createStatement() ) {
			for ( final String sql : List.of( update, delete ) ) {
				final SQLException e = assertThrows( SQLException.class, () -> s.executeUpdate( sql ) );
				assertTrue( e.getMessage().contains( "doesn't support UPDATE and DELETE" ), e.getMessage() );
			}
			( (CsvConnection) c ).store.readOnlySubMode = false;
			assertEquals( 1, s.executeUpdate( update ) );
			assertEquals( 1, s.executeUpdate( delete ) );
		}
		try ( Connection c = open() ) {
			// A new connection sees Ann aged 50 and Bob gone, so the file itself was rewritten.
			assertEquals( List.of( "1,Ann,50,10", "3,Cid,38,10" ), query( c, "SELECT * FROM people ORDER BY id" ) );
		}
	}

	@Test
	void createTableMakesTheFileWithItsHeaderAndDropTableDeletesIt() throws Exception {
		final Path things = dir.resolve( "things" );
		try ( Connection c = open(); Statement s = c.createStatement() ) {
			s.executeUpdate( "CREATE TABLE things (id INTEGER, label VARCHAR(20))" );
			// Quotes are stripped and case is ignored, so the header check holds whether or not
			// the names were written quoted or upper-case.
			final String header = Files.readAllLines( things ).get( 0 ).replace( "\"", "" );
			assertEquals( List.of( "ID", "LABEL" ), List.of( header.toUpperCase().split( "\t" ) ) );
			s.executeUpdate( "INSERT INTO things VALUES (1, 'one')" );
			assertEquals( List.of( "1,one" ), query( c, "SELECT * FROM things" ) );

			s.executeUpdate( "DROP TABLE things" );
			assertFalse( Files.exists( things ) );
		}
	}

	@Test
	void dropTableFromCacheMakesTheNextQueryReadTheFileAgain() throws Exception {
		try ( Connection c = open(); Statement s = c.createStatement() ) {
			// The first query caches people, so rewriting the file leaves the answer at 3 rows
			// until DROP TABLE ... FROM CACHE discards the cached copy and the next query reads
			// the single Zed row.
			assertEquals( 3, query( c, "SELECT id FROM people" ).size() );
			csv( "people", "ID|NAME|AGE|DEPT", "9|Zed|70|20" );
			assertEquals( 3, query( c, "SELECT id FROM people" ).size() );
			s.executeUpdate( "DROP TABLE people FROM CACHE" );
			assertEquals( List.of( "9" ), query( c, "SELECT id FROM people" ) );
			// depts was never queried on this connection, so it is not cached and dropping it from
			// the cache is refused.
			assertThrows( SQLException.class, () -> s.executeUpdate( "DROP TABLE depts FROM CACHE" ) );
		}
	}

	@Test
	void aFailingBatchStatementGivesTheCountsOfTheOthers() throws Exception {
		try ( Connection c = open(); Statement s = c.createStatement() ) {
			s.addBatch( INSERT_DAN );
			s.addBatch( "INSERT INTO nowhere VALUES ('1')" );
			s.addBatch( "INSERT INTO people VALUES ('5', 'Eve', '33', '20')" );
			final BatchUpdateException e = assertThrows( BatchUpdateException.class, s::executeBatch );
			// The middle command names a missing table and gets Statement.EXECUTE_FAILED (-3); the
			// third still runs and counts 1.
			assertArrayEquals( new int[] { 1, -3, 1 }, e.getUpdateCounts() );
			assertTrue( c.getAutoCommit() );
			// the batch is empty again: only the new command runs
			s.addBatch( "INSERT INTO people VALUES ('6', 'Fay', '41', '10')" );
			assertArrayEquals( new int[] { 1 }, s.executeBatch() );
		}
		// 4 lines plus Dan, Eve and Fay make 7.
		assertEquals( 7, lines( "people" ) );
	}

	@Test
	void aRegisteredFunctionIsCalledInAQuery() throws Exception {
		// Registers, under the SQL name TEST_UPPER, the method given by its class and method name;
		// the query calls it in lower case.
		CsvDriver.registerFunction( "TEST_UPPER", "com.syroZo.SimpleFuncs.upper" );
		try ( Connection c = open() ) {
			assertEquals( List.of( "ANN" ), query( c, "SELECT test_upper(name) FROM people WHERE id = '1'" ) );
		}
	}

	@Test
	void closingAPooledLogicalConnectionTellsTheListenersAndKeepsThePooledOneUsable() throws Exception {
		final CsvConnectionPoolDataSource ds = new CsvConnectionPoolDataSource();
		ds.setPath( dir.toString() );
		final PooledConnection pc = ds.getPooledConnection();
		final List<ConnectionEvent> closed = new ArrayList<>();
		pc.addConnectionEventListener( new ConnectionEventListener() {
			public void connectionClosed( final ConnectionEvent event ) {
				closed.add( event );
			}

			public void connectionErrorOccurred( final ConnectionEvent event ) {
			}
		} );
		final Connection c = pc.getConnection();
		assertEquals( 3, query( c, "SELECT id FROM people" ).size() );
		// Closing the logical handle fires connectionClosed with the pooled connection as source,
		// and the pooled connection can still hand out a new handle.
		c.close();
		assertEquals( 1, closed.size() );
		assertSame( pc, closed.get( 0 ).getSource() );

		final Connection again = pc.getConnection();
		assertEquals( 3, query( again, "SELECT id FROM people" ).size() );
		// Closing the pooled connection also closes its current handle and refuses any further
		// getConnection.
		pc.close();
		assertTrue( again.isClosed() );
		assertThrows( SQLException.class, pc::getConnection );
	}

	@Test
	void writingIntoAReadOnlyFolderIsRefused() throws Exception {
		// The original bits are saved so the finally block can restore them; this test needs a
		// POSIX file system.
		final Set<PosixFilePermission> permissions = Files.getPosixFilePermissions( dir );
		Files.setPosixFilePermissions( dir, PosixFilePermissions.fromString( "r-xr-xr-x" ) );
		try ( Connection c = open(); Statement s = c.createStatement() ) {
			final SQLException e = assertThrows( SQLException.class, () -> s.executeUpdate( INSERT_DAN ) );
			assertTrue( e.getMessage().contains( "doesn't support writing operations" ), e.getMessage() );
		} finally {
			Files.setPosixFilePermissions( dir, permissions );
		}
		// The refused insert left people at its original 4 lines.
		assertEquals( 4, lines( "people" ) );
	}

	@Test
	void generatedKeysIsAOneColumnResultSet() throws Exception {
		try ( Connection c = open(); Statement s = c.createStatement() ) {
			s.executeUpdate( INSERT_DAN );
			// After an insert, the generated keys are one GENERATED_KEY column with no rows.
			final ResultSet keys = s.getGeneratedKeys();
			assertEquals( 1, keys.getMetaData().getColumnCount() );
			assertEquals( "GENERATED_KEY", keys.getMetaData().getColumnName( 1 ) );
			assertFalse( keys.next() );
		}
	}
}
