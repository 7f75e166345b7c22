/*
 * Holds a folder path and connection properties and opens a new CsvConnection from them on each
 * getConnection call; the log writer and login timeout are only stored and returned.
 */
package velvinex.jdbc.csv;

import com.syroZo.SQLTableResultSet;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A data source over a folder of CSV files and the connection properties.
 */
public class CsvDataSource implements DataSource {

	private String path = null;
	private Properties properties = new Properties();
	private PrintWriter logWriter = null;
	private int loginTimeout = 0;

	/**
	 * Tells where the connections go (the folder's path).
	 */
	protected String connectionInfo = String.valueOf( path );

	public String getPath() {
		return path;
	}

	public void setPath( final String path ) {
		this.path = path;
		// connectionInfo is first set while path is still null, so it holds the text "null" until
		// setPath runs; this line keeps the two in step.
		connectionInfo = String.valueOf( path );
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties( final Properties properties ) {
		// A null argument becomes an empty Properties, so getConnection never passes null
		// properties on.
		this.properties = properties != null ? properties : new Properties();
	}

	public Connection getConnection() throws SQLException {
		try {
			return new CsvConnection( path, properties );
		} catch ( final SQLException e ) {
			throw e;
		} catch ( final Exception e ) {
			// Any other failure is rewrapped with its message only; the original exception is not
			// kept as the cause.
			throw new SQLException( e.getMessage() );
		}
	}

	public Connection getConnection( final String user, final String password ) throws SQLException {
		// User and password play no part; the result is the same as getConnection().
		return getConnection();
	}

	public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}

	public void setLogWriter( final PrintWriter out ) throws SQLException {
		logWriter = out;
	}

	public void setLoginTimeout( final int seconds ) throws SQLException {
		loginTimeout = seconds;
	}

	public int getLoginTimeout() throws SQLException {
		return loginTimeout;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap( final Class<T> iface ) throws SQLException {
		return SQLTableResultSet.unwrap( this, iface );
	}

	public boolean isWrapperFor( final Class<?> iface ) throws SQLException {
		// True only for types this data source itself implements.
		return iface.isInstance( this );
	}
}
