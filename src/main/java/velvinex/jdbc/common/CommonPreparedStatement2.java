/*
 * Collects JDBC parameter settings into a table of engine values and forwards every plain
 * Statement call to a wrapped statement. Each typed setter boxes its argument, a null goes through
 * setNullValue, and setParameterValue stores the resulting Value under its index, replacing any
 * earlier one. checkParameters compares the stored indexes with the number of marks found in the
 * SQL text, and execute chooses the subclass's executeQuery or executeUpdate from the text's first
 * word. The binary, stream, LOB, array, URL, row id and XML setters all throw
 * SQLFeatureNotSupportedException.
 */
package velvinex.jdbc.common;

import com.syroZo.Value;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;

/**
 * A prepared statement that keeps its parameters, by their 1-based index, as values of the
 * engine and hands them, with its SQL text, to the statement it delegates to. A value is never
 * put into the SQL text.
 */
public abstract class CommonPreparedStatement2 implements PreparedStatement {

	/**
	 * The statement that executes the SQL.
	 */
	protected Statement statement;

	protected final String name;

	/**
	 * The SQL text exactly as given: buildSql returns it, countParameters scans it and execute
	 * reads its first word, and it never changes after construction.
	 */
	protected final String sql;

	/**
	 * Parameter values keyed by their 1-based index. Hashtable allows no null key or value, so a
	 * SQL NULL is stored as a Value with no content rather than as a missing entry, which lets
	 * checkParameters tell a set parameter from an unset one.
	 */
	private final Hashtable<Integer, Value> params = new Hashtable<Integer, Value>();

	/**
	 * The statement is stored as given and receives every Statement call below; none of the
	 * arguments is checked for null.
	 */
	public CommonPreparedStatement2( final Statement statement, final String name, final String sql ) {
		this.statement = statement;
		this.name = name;
		this.sql = sql;
	}

	public void setParameterValue( final int parameterIndex, final Value value ) throws SQLException {
		// Index 0 and negatives are rejected, but there is no upper bound: setting index 5 on SQL
		// with two marks is accepted, and checkParameters never looks at it.
		if ( parameterIndex < 1 )
			throw new SQLException( "Invalid parameter index " + parameterIndex );
		// Overwrites any value already stored for the index. Hashtable refuses null, so a null
		// value argument ends in a NullPointerException; callers wanting SQL NULL use
		// setNullValue.
		params.put( Integer.valueOf( parameterIndex ), value );
	}

	public void setNullValue( final int parameterIndex ) throws SQLException {
		// new Value(null) has kind 0 (string) and no content, so every null set through this class
		// becomes a null string value, whatever SQL type the caller named.
		setParameterValue( parameterIndex, new Value( null ) );
	}

	/**
	 * Routes null to setNullValue and wraps anything else in a Value, whose kind comes from the
	 * object's class: Integer gives 2, Long 4, Float 1, Double 5, String 0, any java.util.Date
	 * subclass 3, and any other class 11.
	 */
	private void setValue( final int parameterIndex, final Object x ) throws SQLException {
		if ( x == null )
			setNullValue( parameterIndex );
		else
			setParameterValue( parameterIndex, new Value( x ) );
	}

	/**
	 * Returns the live table itself, not a copy, so later setter calls and clearParameters show
	 * through to whoever holds it.
	 */
	public Hashtable getParams() {
		return params;
	}

	/**
	 * @return the SQL text; the parameters go apart, see getParams()
	 */
	public String buildSql() {
		// Parameter values are never put into the text, so a caller executing the statement needs
		// both this and getParams.
		return sql;
	}

	/**
	 * @return the number of the parameter marks outside quoted text
	 */
	private int countParameters() {
		// Counts '?' marks outside single- or double-quoted runs, where a quote closes only on the
		// same character that opened it. Example: SELECT * FROM t WHERE a = ? AND b = '?' gives 1,
		// because the second mark lies inside quotes.
		int count = 0;
		char quote = 0;
		for ( int i = 0; i < sql.length(); i++ ) {
			final char ch = sql.charAt( i );
			if ( quote != 0 ) {
				// A doubled quote, as in 'it''s ?', closes the run and at once reopens it, so the
				// mark inside still counts as quoted.
				if ( ch == quote )
					quote = 0;
			} else if ( ch == '\'' || ch == '"' )
				quote = ch;
			else if ( ch == '?' )
				count++;
		}
		return count;
	}

	/**
	 * @throws SQLException
	 *             if a parameter has not been set
	 */
	public void checkParameters() throws SQLException {
		final int count = countParameters();
		// Checks only indexes 1 to count. With three marks, setting 1 and 3 fails on 2, while
		// indexes above count are never examined; with zero marks nothing is checked.
		for ( int i = 1; i <= count; i++ )
			if ( !params.containsKey( Integer.valueOf( i ) ) )
				throw new SQLException( "No value is set for parameter " + i );
	}

	public void clearParameters() throws SQLException {
		// Empties the table, so checkParameters fails again until every mark is set anew.
		params.clear();
	}

	public void setNull( final int parameterIndex, final int sqlType ) throws SQLException {
		setNullValue( parameterIndex );
	}

	public void setNull( final int parameterIndex, final int sqlType, final String typeName ) throws SQLException {
		setNullValue( parameterIndex );
	}

	public void setByte( final int parameterIndex, final byte x ) throws SQLException {
		// A byte is widened to Integer and so stored as kind 2, the same kind that setShort and
		// setInt give.
		setValue( parameterIndex, Integer.valueOf( x ) );
	}

	public void setShort( final int parameterIndex, final short x ) throws SQLException {
		setValue( parameterIndex, Integer.valueOf( x ) );
	}

	public void setInt( final int parameterIndex, final int x ) throws SQLException {
		setValue( parameterIndex, Integer.valueOf( x ) );
	}

	public void setLong( final int parameterIndex, final long x ) throws SQLException {
		// Long gives kind 4; in Value.execInstr, a kind 4 operand combined with a kind 2 operand
		// yields kind 4.
		setValue( parameterIndex, Long.valueOf( x ) );
	}

	public void setFloat( final int parameterIndex, final float x ) throws SQLException {
		// Float gives kind 1, which Value.execInstr ranks above int and long but below double.
		setValue( parameterIndex, Float.valueOf( x ) );
	}

	public void setDouble( final int parameterIndex, final double x ) throws SQLException {
		setValue( parameterIndex, Double.valueOf( x ) );
	}

	public void setBigDecimal( final int parameterIndex, final BigDecimal x ) throws SQLException {
		// A BigDecimal is stored as a Double of kind 5 through doubleValue, so the stored value
		// holds only what a double can represent; a null BigDecimal becomes the null value.
		setValue( parameterIndex, x == null ? null : Double.valueOf( x.doubleValue() ) );
	}

	public void setString( final int parameterIndex, final String x ) throws SQLException {
		// A String gives kind 0; a null String becomes the null value.
		setValue( parameterIndex, x );
	}

	public void setNString( final int parameterIndex, final String value ) throws SQLException {
		setValue( parameterIndex, value );
	}

	public void setDate( final int parameterIndex, final Date x ) throws SQLException {
		// java.sql.Date, Time and Timestamp all extend java.util.Date, so each is stored as kind
		// 3.
		setValue( parameterIndex, x );
	}

	public void setDate( final int parameterIndex, final Date x, final java.util.Calendar cal ) throws SQLException {
		setValue( parameterIndex, x );
	}

	public void setTime( final int parameterIndex, final Time x ) throws SQLException {
		setValue( parameterIndex, x );
	}

	public void setTime( final int parameterIndex, final Time x, final java.util.Calendar cal ) throws SQLException {
		setValue( parameterIndex, x );
	}

	public void setTimestamp( final int parameterIndex, final Timestamp x ) throws SQLException {
		setValue( parameterIndex, x );
	}

	public void setTimestamp( final int parameterIndex, final Timestamp x, final java.util.Calendar cal ) throws SQLException {
		setValue( parameterIndex, x );
	}

	public void setObject( final int parameterIndex, final Object x ) throws SQLException {
		// The kind follows the object's run-time class; a class not in Value's list, such as
		// Boolean, is stored as kind 11.
		setValue( parameterIndex, x );
	}

	public void setObject( final int parameterIndex, final Object x, final int targetSqlType, final int scaleOrLength ) throws SQLException {
		// Drops scaleOrLength and passes the call on to the three-argument setObject, which a
		// subclass supplies.
		setObject( parameterIndex, x, targetSqlType );
	}

	public void setBytes( final int parameterIndex, final byte[] x ) throws SQLException {
		// This setter, like every setter that follows it up to setSQLXML, refuses the call and
		// leaves the parameter table unchanged.
		throw new SQLFeatureNotSupportedException();
	}

	public void setAsciiStream( final int parameterIndex, final InputStream x, final int length ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setAsciiStream( final int parameterIndex, final InputStream x, final long length ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setAsciiStream( final int parameterIndex, final InputStream x ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setUnicodeStream( final int parameterIndex, final InputStream x, final int length ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBinaryStream( final int parameterIndex, final InputStream x, final int length ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBinaryStream( final int parameterIndex, final InputStream x, final long length ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBinaryStream( final int parameterIndex, final InputStream x ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCharacterStream( final int parameterIndex, final Reader reader, final int length ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCharacterStream( final int parameterIndex, final Reader reader, final long length ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCharacterStream( final int parameterIndex, final Reader reader ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNCharacterStream( final int parameterIndex, final Reader value, final long length ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNCharacterStream( final int parameterIndex, final Reader value ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setRef( final int parameterIndex, final Ref x ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBlob( final int parameterIndex, final Blob x ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBlob( final int parameterIndex, final InputStream inputStream, final long length ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBlob( final int parameterIndex, final InputStream inputStream ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setClob( final int parameterIndex, final Clob x ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setClob( final int parameterIndex, final Reader reader, final long length ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setClob( final int parameterIndex, final Reader reader ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNClob( final int parameterIndex, final NClob value ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNClob( final int parameterIndex, final Reader reader, final long length ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNClob( final int parameterIndex, final Reader reader ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setArray( final int parameterIndex, final Array x ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setURL( final int parameterIndex, final URL x ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setRowId( final int parameterIndex, final RowId x ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setSQLXML( final int parameterIndex, final SQLXML xmlObject ) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Executes the statement as a query when it starts with SELECT, else as an update.
	 */
	public boolean execute() throws SQLException {
		// The text is trimmed and upper-cased before the test, so '  select 1' counts as a query;
		// text starting with any other word, including WITH, runs as an update.
		if ( sql.trim().toUpperCase().startsWith( "SELECT" ) ) {
			executeQuery();
			return true;
		}
		executeUpdate();
		// Returning false tells the caller to read an update count instead of a result set.
		return false;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		// No result or parameter metadata is offered; both getters return null.
		return null;
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return null;
	}

	// Statement methods go to the statement

	public ResultSet executeQuery( final String sql ) throws SQLException {
		// These take their own SQL text and ignore the stored text and parameters entirely.
		return statement.executeQuery( sql );
	}

	public int executeUpdate( final String sql ) throws SQLException {
		return statement.executeUpdate( sql );
	}

	public void close() throws SQLException {
		// Closing this object closes the wrapped statement; the parameter table is left as it is.
		statement.close();
	}

	public int getMaxFieldSize() throws SQLException {
		return statement.getMaxFieldSize();
	}

	public void setMaxFieldSize( final int max ) throws SQLException {
		statement.setMaxFieldSize( max );
	}

	public int getMaxRows() throws SQLException {
		return statement.getMaxRows();
	}

	public void setMaxRows( final int max ) throws SQLException {
		statement.setMaxRows( max );
	}

	public void setEscapeProcessing( final boolean enable ) throws SQLException {
		statement.setEscapeProcessing( enable );
	}

	public int getQueryTimeout() throws SQLException {
		return statement.getQueryTimeout();
	}

	public void setQueryTimeout( final int seconds ) throws SQLException {
		statement.setQueryTimeout( seconds );
	}

	public void cancel() throws SQLException {
		statement.cancel();
	}

	public SQLWarning getWarnings() throws SQLException {
		return statement.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		statement.clearWarnings();
	}

	public void setCursorName( final String name ) throws SQLException {
		statement.setCursorName( name );
	}

	public boolean execute( final String sql ) throws SQLException {
		return statement.execute( sql );
	}

	public ResultSet getResultSet() throws SQLException {
		return statement.getResultSet();
	}

	public int getUpdateCount() throws SQLException {
		return statement.getUpdateCount();
	}

	public boolean getMoreResults() throws SQLException {
		return statement.getMoreResults();
	}

	public void setFetchDirection( final int direction ) throws SQLException {
		statement.setFetchDirection( direction );
	}

	public int getFetchDirection() throws SQLException {
		return statement.getFetchDirection();
	}

	public void setFetchSize( final int rows ) throws SQLException {
		statement.setFetchSize( rows );
	}

	public int getFetchSize() throws SQLException {
		return statement.getFetchSize();
	}

	public int getResultSetConcurrency() throws SQLException {
		return statement.getResultSetConcurrency();
	}

	public int getResultSetType() throws SQLException {
		return statement.getResultSetType();
	}

	public void addBatch( final String sql ) throws SQLException {
		statement.addBatch( sql );
	}

	public void clearBatch() throws SQLException {
		statement.clearBatch();
	}

	public int[] executeBatch() throws SQLException {
		return statement.executeBatch();
	}

	public Connection getConnection() throws SQLException {
		return statement.getConnection();
	}

	public boolean getMoreResults( final int current ) throws SQLException {
		return statement.getMoreResults( current );
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		return statement.getGeneratedKeys();
	}

	public int executeUpdate( final String sql, final int autoGeneratedKeys ) throws SQLException {
		return statement.executeUpdate( sql, autoGeneratedKeys );
	}

	public int executeUpdate( final String sql, final int[] columnIndexes ) throws SQLException {
		return statement.executeUpdate( sql, columnIndexes );
	}

	public int executeUpdate( final String sql, final String[] columnNames ) throws SQLException {
		return statement.executeUpdate( sql, columnNames );
	}

	public boolean execute( final String sql, final int autoGeneratedKeys ) throws SQLException {
		return statement.execute( sql, autoGeneratedKeys );
	}

	public boolean execute( final String sql, final int[] columnIndexes ) throws SQLException {
		return statement.execute( sql, columnIndexes );
	}

	public boolean execute( final String sql, final String[] columnNames ) throws SQLException {
		return statement.execute( sql, columnNames );
	}

	public int getResultSetHoldability() throws SQLException {
		return statement.getResultSetHoldability();
	}

	public boolean isClosed() throws SQLException {
		return statement.isClosed();
	}

	public void setPoolable( final boolean poolable ) throws SQLException {
		statement.setPoolable( poolable );
	}

	public boolean isPoolable() throws SQLException {
		return statement.isPoolable();
	}

	public void closeOnCompletion() throws SQLException {
		statement.closeOnCompletion();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return statement.isCloseOnCompletion();
	}

	public <T> T unwrap( final Class<T> iface ) throws SQLException {
		// Answers with this object first, so asking for PreparedStatement or this class returns
		// the wrapper itself; only other interfaces reach the wrapped statement.
		if ( iface.isInstance( this ) )
			return iface.cast( this );
		return statement.unwrap( iface );
	}

	public boolean isWrapperFor( final Class<?> iface ) throws SQLException {
		// Mirrors unwrap: true for this object's own types or for whatever the wrapped statement
		// reports.
		return iface.isInstance( this ) || statement.isWrapperFor( iface );
	}
}
