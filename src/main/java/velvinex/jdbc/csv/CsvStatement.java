/*
 * Runs SQL against an in-memory engine that holds tables loaded from CSV files of a CsvConnection.
 * Queries are parsed by Catalog, the tables they name are loaded into the connection's database,
 * and the result is exposed as a result set capped at maxRows. Updates are routed by DML type:
 * drops from the cache skip the read-only directory check, DDL goes to the file store, and other
 * DML runs with a TableChanges listener so the connection records which tables changed and commits
 * under auto-commit. Queries and store updates hold a lock on connection.database while they load
 * and execute. Batches run with auto-commit suspended and commit once.
 */
package velvinex.jdbc.csv;

import com.syroZo.Catalog;
import com.syroZo.Column;
import com.syroZo.Columns;
import com.syroZo.CreateHashIndexDML;
import com.syroZo.CreateTableDML;
import com.syroZo.DML;
import com.syroZo.DeleteDML;
import com.syroZo.DropHashIndexDML;
import com.syroZo.DropTableDML;
import com.syroZo.DropTableDMLFromCache;
import com.syroZo.InsertDML;
import com.syroZo.InsertQueryDML;
import com.syroZo.SQL;
import com.syroZo.SQLTable;
import com.syroZo.SQLTableResultSet;
import com.syroZo.UpdateDML;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import velvinex.database.DefaultSQLTableAdapter;
import velvinex.jdbc.common.Query;
import velvinex.jdbc.common.UpdatedTables.TableChanges;

class CsvStatement implements Statement {

	private final CsvConnection connection;
	private final Vector batch = new Vector();
	private ResultSet resultSet = null;
	private boolean closed = false;
	/**
	 * Integer.MAX_VALUE stands for no limit; setMaxRows maps zero or negative input to it.
	 */
	private int maxRows = Integer.MAX_VALUE;

	private static int unlimitedRows = Integer.MAX_VALUE;

	/**
	 * Creates an object of class CsvStatement
	 *
	 * @param connection
	 *            Connection associated with a statement
	 */
	protected CsvStatement( final CsvConnection connection ) {
		DriverManager.println( messages[25] + connection );
		this.connection = connection;
	}

	/**
	 * The connection is checked first, so a closed statement on a closed connection reports the
	 * connection error.
	 */
	private void checkOpen() throws SQLException {
		if ( connection.isClosed() )
			throw new SQLException( messages[23] );
		if ( closed )
			throw new SQLException( messages[24] );
	}

	public void setMaxFieldSize( final int max ) throws SQLException {
		// When store settings are disabled the size cannot be changed, and getMaxFieldSize reports
		// 0.
		if ( !connection.storeSettingsDisabled )
			connection.store.maxStringSize = max;
	}

	public void setMaxRows( final int max ) throws SQLException {
		// For example setMaxRows(0) and setMaxRows(-5) both remove the limit, while
		// setMaxRows(100) caps results at 100 rows.
		if ( max <= 0 )
			maxRows = unlimitedRows;
		else
			maxRows = max;
	}

	/**
	 * This setter and the next few accept and discard their arguments.
	 */
	public void setEscapeProcessing( final boolean enable ) throws SQLException {
	}

	public void setQueryTimeout( final int seconds ) throws SQLException {
	}

	public void setCursorName( final String name ) throws SQLException {
	}

	public void setFetchDirection( final int direction ) throws SQLException {
	}

	public void setFetchSize( final int rows ) throws SQLException {
	}

	public int getMaxFieldSize() throws SQLException {
		return connection.storeSettingsDisabled ? 0 : connection.store.maxStringSize;
	}

	public int getMaxRows() throws SQLException {
		return maxRows;
	}

	public int getQueryTimeout() throws SQLException {
		return 0;
	}

	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	public ResultSet getResultSet() throws SQLException {
		return resultSet;
	}

	public int getUpdateCount() throws SQLException {
		// The count is read from the connection's database, which all statements of the connection
		// share, so it reflects the last operation run there.
		return connection.database.getRowProcessedCount();
	}

	public boolean getMoreResults() throws SQLException {
		return false;
	}

	public int getFetchDirection() throws SQLException {
		return ResultSet.FETCH_FORWARD;
	}

	public int getFetchSize() throws SQLException {
		return 0;
	}

	public int getResultSetConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public int getResultSetType() throws SQLException {
		return ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	public Connection getConnection() throws SQLException {
	    return this.connection;
	}

	public ResultSet executeQuery( final String sqlStatement ) throws SQLException {
		// Runs as an unparameterized query.
		return executeQuery( sqlStatement, null );
	}

	/**
	 * Executes the given SQL statement, which returns a single <code>ResultSet</code> object.
	 *
	 * @param sqlStatement
	 *            an SQL statement to be sent to the database
	 * @return a <code>ResultSet</code> object that contains the data produced by the given query; never <code>null</code>
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public ResultSet executeQuery( final String sqlStatement, final Hashtable params ) throws SQLException {
		checkOpen();

		// Cleared first so that a failed query leaves getResultSet returning null instead of an
		// earlier result.
		resultSet = null;
		DriverManager.println( messages[15] + sqlStatement );

		SQL sql = null;
		try {
			sql = Catalog.prepareQuery( sqlStatement, params );
		} catch ( Exception e ) {
			// The parse error message includes the original SQL text quoted at the end.
			throw new SQLException( messages[4] + e.getMessage() + messages[3] + sqlStatement + "'" );
		}

		final Set tableNames = sql.getUsedTableNames();

		// Loading tables and running the query share one lock on the database, so another
		// statement cannot load or drop tables in between.
		synchronized ( connection.database ) {
			connection.loadTables( tableNames );
			SQLTable table = null;
			try {
				table = connection.database.executeQuery( sql );
			} catch ( Exception ex ) {
				ex.printStackTrace();
				throw new SQLException( messages[5] + ex.getMessage() );
			}

			// The cap is set only when it is smaller than the row count; for example a 500-row
			// result with maxRows 100 is cut to 100, and with the default Integer.MAX_VALUE
			// nothing is set.
			if ( getMaxRows() > 0 && getMaxRows() < table.getRowCount() )
				table.setMaxRows( getMaxRows() );
			resultSet = table.getResultSet( this );
		}

		return resultSet;
	}

	/**
	 * Empties each named table before dropping it from the engine; a failed drop is ignored and
	 * the loop moves to the next name.
	 */
	private void clearAndDropTables( final Set tableNames ) {
		for ( final Iterator iter = tableNames.iterator(); iter.hasNext(); ) {
			final String tableName = (String) iter.next();
			connection.database.getTable( tableName ).clear();
			try {
				connection.database.dropTable( tableName );
			} catch ( Exception ignore ) {
			}
		}
	}

	public int executeUpdate( final String sql ) throws SQLException {
		// The cast picks the Hashtable overload; a bare null would match the int[] and String[]
		// overloads as well.
		return executeUpdate( sql, (Hashtable) null );
	}

	public int executeUpdate( final String sqlStatement, final Hashtable params ) throws SQLException {
		checkOpen();

		DriverManager.println( messages[6] + sqlStatement );
		DML sql = null;
		try {
			sql = Catalog.prepareUpdate( sqlStatement, params );
		} catch ( Exception e ) {
			throw new SQLException( messages[4] + e.getMessage() + messages[3] + sqlStatement + "'" );
		}

		// Execution of the sql update
		if ( sql instanceof DropTableDMLFromCache )
			try {
				dropCachedTable( sql );
				return 0;
			} catch ( Exception ex ) {
				throw new SQLException( messages[5] + ex.getMessage() );
			}
		else if ( connection.store.csvDir.isReadOnly() )
			throw new SQLException( messages[2] + connection.store.csvDir.getPath() + messages[1] );
		else {
			// Synchronize access to internal database
			synchronized ( connection.database ) {
				// DDL is matched first, so in the read-only submode CREATE and DROP still work and
				// INSERT is allowed, while only UPDATE and DELETE are refused.
				try {
					// first, execute DDL actions
					if ( sql instanceof DropTableDML )
						dropTable( sql );
					else if ( sql instanceof DropHashIndexDML )
						dropHashIndex( sql );
					else if ( sql instanceof CreateTableDML )
						createTable( sql );
					else if ( sql instanceof CreateHashIndexDML )
						createHashIndex( sql );
					else if ( !connection.storeSettingsDisabled && connection.store.readOnlySubMode &&
							( sql instanceof UpdateDML || sql instanceof DeleteDML ) )
						throw new SQLException( messages[0] );
					else
						executeTrackedUpdate( sql );
				} catch ( Exception ex ) {
					// The read-only submode SQLException thrown inside the try is also caught here
					// and rewrapped with the execution-error prefix.
					throw new SQLException( messages[5] + ex.getMessage() );
				}

				// For createTable and dropTable this is 0, since both reset the count.
				return connection.database.getRowProcessedCount();
			} // synchronized
		} // else
	} // method

	/**
	 * Runs a data change with a TableChanges listener attached to the primary table, then records
	 * the change on the connection and commits under auto-commit.
	 */
	private void executeTrackedUpdate( final DML sql ) throws Exception {
		final Set tableNames = sql.getUsedTableNames();
		connection.loadTables( tableNames );
		final SQLTable table = connection.database.getTable( sql.getPrimaryTableName() );
		// TableChanges is an inner class of the connection's UpdatedTables, so it is created
		// through that instance.
		final TableChanges tc = connection.getUpdatedTables().new TableChanges( table );
		table.addSQLTableListener( tc );

		// now, execute DML actions
		try {
			connection.database.executeUpdate( sql );
		} finally {
			// Removed in finally so a failing update does not leave the listener attached to the
			// table.
			table.removeSQLTableListener( tc );
		}

		// An update that touched no rows records no change and does not commit.
		if ( connection.database.getRowProcessedCount() <= 0 )
			return;

		if ( sql instanceof InsertDML || sql instanceof com.syroZo.InsertQueryDML ) {
			tc.inserted = true;
			// An INSERT or INSERT ... SELECT adds the processed row count to rowInsertedCount, so
			// inserting three rows adds 3.
			tc.rowInsertedCount += connection.database.getRowProcessedCount();
		} else if ( sql instanceof UpdateDML )
			tc.updated = true;
		else if ( sql instanceof DeleteDML )
			tc.deleted = true;
		else
			throw new SQLException( messages[7] );

		// Changes are flushed before the table is registered as changed; with auto-commit on, the
		// commit follows at once.
		tc.flush();
		connection.getUpdatedTables().addChangedTable( sql.getPrimaryTableName(), tc );

		if ( connection.getAutoCommit() )
			connection.commit();
	}


	private void createTable( final DML dml ) throws Exception {
		// The engine table name is mapped to the store's name; the columns are converted to store
		// fields and an empty Properties is passed.
		final String tableName = connection.getStoreTableName( dml.getPrimaryTableName() );
		connection.store.createStoreTable( tableName, DefaultSQLTableAdapter.convertColumns2Fields( ( (CreateTableDML) dml ).getCols() ), new Properties() );
		connection.database.setRowProcessedCount( 0 );
	}

	private void dropTable( final DML dml ) throws Exception {
		final String tableName = connection.getStoreTableName( dml.getPrimaryTableName() );
		// The engine drop and the index drop are best effort; the store table is deleted even when
		// the table was never loaded or either drop fails.
		try {
			connection.database.executeUpdate( dml );
			connection.database.dropHashIndexesByTableName( dml.getPrimaryTableName() );
		} catch ( Exception ignore ) {
		}

		connection.store.deleteStoreTable( tableName );
		connection.database.setRowProcessedCount( 0 );
	}

	private void dropCachedTable( final DML dml ) throws Exception {
		// Only the cached copy is removed and its pending change record discarded; the CSV file is
		// left in place. A table absent from the cache is reported as an error.
		final SQLTable table = connection.database.getTable( dml.getPrimaryTableName() );
		if ( table != null ) {
			table.clear();
			connection.database.dropTable( dml.getPrimaryTableName() );
			connection.getUpdatedTables().removeChangedTable( dml.getPrimaryTableName() );
		} else
			throw new SQLException( messages[12] + dml.getPrimaryTableName() + messages[11] );
	}

	private void dropHashIndex( final DML dml ) throws Exception {
		connection.database.executeUpdate( dml );
	}

	private void createHashIndex( final DML dml ) throws Exception {
		final Set tableNames = dml.getUsedTableNames();
		// Creating an index needs its table loaded into the engine first; dropping one does not
		// load anything.
		connection.loadTables( tableNames );
		connection.database.executeUpdate( dml );
	}

	public void close() throws SQLException {
		DriverManager.println( messages[14] );
		// Only the flag changes; the last result set stays reachable through getResultSet.
		closed = true;
	}

	public void cancel() throws SQLException {
	}

	public void clearWarnings() throws SQLException {
	}

	public boolean execute( final String sql ) throws SQLException {
		DriverManager.println( messages[19] + sql );
		// The SQL is treated as an update when, after trimming and upper-casing, it starts with
		// CREATE, UPDATE, DELETE, ALTER, INSERT or DROP; anything else runs as a query. Because
		// both paths call checkOpen, this method does not.
		if ( sql.trim().toUpperCase().startsWith( messages[21] ) || sql.trim().toUpperCase().startsWith( messages[16] ) ||
				sql.trim().toUpperCase().startsWith( messages[17] ) || sql.trim().toUpperCase().startsWith( messages[22] ) ||
				sql.trim().toUpperCase().startsWith( messages[18] ) || sql.trim().toUpperCase().startsWith( messages[20] ) ) {
			executeUpdate( sql );
			return false;
		} else {
			executeQuery( sql );
			return true;
		}
	}

	public void addBatch( final String sql ) throws SQLException {
		// Queued without parsing; syntax errors surface only when executeBatch runs the entry.
		batch.add( new Query( sql ) );
	}

	public void addBatch( final String sql, final Hashtable params ) throws SQLException {
		batch.add( new Query( sql, params ) );
	}

	public void clearBatch() throws SQLException {
		batch.clear();
	}

	public int[] executeBatch() throws SQLException {
		checkOpen();
		// If there are no commands in the Statement then return an empty array
		if ( batch.size() == 0 )
			return new int[0];

		final int[] results = new int[batch.size()];
		// Read from the field directly; auto-commit is switched off for the run so tracked updates
		// do not commit one by one, and restored after the single commit.
		final boolean wasAutoCommit = connection.autoCommit;

		// Set auto commit false to keep all transaction as one
		boolean error = false;
		final StringBuffer failedQueries = new StringBuffer();
		String lastError = "";
		if ( wasAutoCommit )
			connection.setAutoCommit( false );
		for ( int i = 0; i < batch.size(); i++ ) {
			final Query query = (Query) batch.get( i );
			final String sql = query.getQueryString();
			final Hashtable params = query.getParams();
			// Execute the queries and store result in counters array
			int res = Statement.EXECUTE_FAILED; // according to the JDBC documentation this constant means "statement failed"
			try {
				res = executeUpdate( sql, params );
			} catch ( SQLException e ) {
				error = true;
				// Failed positions are 1-based and comma-separated; failures at the second and
				// fifth entries give 2,5.
				if ( failedQueries.length() == 0 )
					failedQueries.append( "" + ( i + 1 ) );
				else
					failedQueries.append( "," + ( i + 1 ) );
				// Only the last failure's message is kept for the exception.
				lastError = e.getMessage();
			}
			results[i] = res;
		}
		// The queue is cleared whether or not any entry failed.
		batch.clear();
		// Commit all transaction
		if ( wasAutoCommit ) {
			// Successful entries are committed even when others failed; if auto-commit was already
			// off, nothing is committed here.
			connection.commit();
			connection.setAutoCommit( true );
		}
		if ( error )
			throw new BatchUpdateException( messages[10] + failedQueries + messages[9] +
					lastError, results );

		return results;
	}

	public boolean getMoreResults( final int current ) throws SQLException {
		return false;
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		try {
			final Columns cols = new Columns();
			// Builds an empty result set with a single key column; no keys are collected, and any
			// construction error yields null.
			cols.add( new Column( messages[13] ) );
			final SQLTable table = new SQLTable( cols );
			return table.getResultSet();
		} catch ( final Exception ex ) {
			return null;
		}
	}

	public int executeUpdate( final String sql, final int autoGeneratedKeys ) throws SQLException {
		// The key and column options are ignored; this overload and the five after it behave like
		// the plain forms.
		return executeUpdate( sql );
	}

	public int executeUpdate( final String sql, final int[] columnIndexes ) throws SQLException {
		return executeUpdate( sql );
	}

	public int executeUpdate( final String sql, final String[] columnNames ) throws SQLException {
		return executeUpdate( sql );
	}

	public boolean execute( final String sql, final int autoGeneratedKeys ) throws SQLException {
		return execute( sql );
	}

	public boolean execute( final String sql, final int[] columnIndexes ) throws SQLException {
		return execute( sql );
	}

	public boolean execute( final String sql, final String[] columnNames ) throws SQLException {
		return execute( sql );
	}

	public int getResultSetHoldability() throws SQLException {
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public void setPoolable( final boolean poolable ) throws SQLException {
	}

	public boolean isPoolable() throws SQLException {
		return false;
	}

	public void closeOnCompletion() throws SQLException {
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return false;
	}

	public <T> T unwrap( final Class<T> iface ) throws SQLException {
		return SQLTableResultSet.unwrap( this, iface );
	}

	public boolean isWrapperFor( final Class<?> iface ) throws SQLException {
		return iface.isInstance( this );
	}
    /**
     * Fixed text for log lines and errors; the indices used above must keep matching these slots.
     */
    private static String[] messages;
 static
{
messages=new String[26];
messages[0]="[StelsCSV] This submode of the driver (property 'ReadOnlySubMode' = true) doesn't support UPDATE and DELETE operations";
messages[1]="' doesn't support writing operations";
messages[2]="Directory '";
messages[3]=". SQL query was: '";
messages[4]="[StelsCSV Driver] Can't parse SQL query: ";
messages[5]="[StelsCSV Driver] Error executing sql: ";
messages[6]="StelsCSV Driver -> Connection -> Statement -> executeUpdate(): sql= ";
messages[7]="[StelsCSV] Unknown DML command!";
messages[8]="The trial version of the StelsCSV driver allows executing not more than 50 queries at once. For more information about purchasing please visit http://www.vendor.example/order.htm#StelsCSV";
messages[9]=" is failed. Last error is ";
messages[10]="[StelsCSV Driver] Execution of query(ies) ";
messages[11]="' doesn't exist in the cache";
messages[12]="The table '";
messages[13]="GENERATED_KEY";
messages[14]="StelsCSV Driver -> Connection -> Statement -> close()";
messages[15]="StelsCSV Driver -> Connection -> Statement -> executeQuery() - sql= ";
messages[16]="UPDATE";
messages[17]="DELETE";
messages[18]="INSERT";
messages[19]="StelsCSV Driver -> Connection -> Statement -> execute(): sql= ";
messages[20]="DROP";
messages[21]="CREATE";
messages[22]="ALTER";
messages[23]="[StelsCSV Driver] The connection is already closed";
messages[24]="[StelsCSV Driver] The statement is already closed";
messages[25]="StelsCSV Driver -> Connection -> Statement: connection= ";
}}
