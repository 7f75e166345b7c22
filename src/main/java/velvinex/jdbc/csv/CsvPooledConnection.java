/*
 * Hands a pooling data source one logical connection per physical wrapper. The first getConnection
 * builds a CsvLogicalConnection from the data source's path and properties, and later calls return
 * that same object. close marks the wrapper closed and shuts the logical connection through
 * closePhysical, after which getConnection refuses to work. Registered ConnectionEventListeners
 * hear connectionClosed only when fireClosingEvent is called; statement listeners are accepted and
 * ignored.
 */
package velvinex.jdbc.csv;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

/**
 * This class implements a physical connection. The logical connection object is created on the
 * first call of getConnection() and returned by later calls until this connection is closed.
 */
public class CsvPooledConnection implements PooledConnection {

	/**
	 * Created on the first getConnection and cleared by close; null means none has been made yet
	 * or it was closed.
	 */
	private CsvLogicalConnection connection = null;
	private CsvConnectionPoolDataSource dataSource = null;
	/**
	 * Holds ConnectionEventListener objects; duplicates are kept, so a listener added twice is
	 * notified twice.
	 */
	private Vector listeners = new Vector();
	private boolean closed = false;

	public CsvPooledConnection(CsvConnectionPoolDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public java.sql.Connection getConnection() throws SQLException {
		// Once closed, the wrapper refuses to hand out a connection again, even though close has
		// already cleared the cached one.
		if ( closed )
			throw new SQLException( strings[2] );
		if ( connection != null )
			return connection;

		try {
			connection = new CsvLogicalConnection( this, dataSource.getPath(), dataSource.getProperties() );
		} catch ( Exception e ) {
			// Any failure from construction, checked or unchecked, is rethrown as an SQLException
			// with the same message; the cause is not attached.
			throw new SQLException( e.getMessage() );
		}
		DriverManager.println( strings[0] + toString() + strings[3] + connection );
		return connection;
	}

	public void close() throws SQLException {
		// The flag is set before the null check, so closing a wrapper that never opened a
		// connection still blocks later getConnection calls; a second close finds connection null
		// and does nothing more.
		closed = true;
		if ( connection != null ) {
			connection.closePhysical();
			connection = null;
			DriverManager.println( strings[0] + toString() + strings[1] );
		}
	}

	/**
	 * Closes the logical connection when the wrapper is collected without close having been
	 * called; any exception is swallowed so finalization itself does not fail.
	 */
	protected void finalize() throws Throwable {
		try {
			close();
		} catch ( Exception e ) {
			// do nothing
		}
	}

	public void addConnectionEventListener( javax.sql.ConnectionEventListener listener ) {
		listeners.add( listener );
	}

	public void removeConnectionEventListener( javax.sql.ConnectionEventListener listener ) {
		// Vector.remove drops only the first matching entry.
		listeners.remove( listener );
	}

	/**
	 * Statement events are not supported; this method and the next keep no state.
	 */
	public void addStatementEventListener( javax.sql.StatementEventListener listener ) {
	}

	public void removeStatementEventListener( javax.sql.StatementEventListener listener ) {
	}

	public void fireClosingEvent() {
		// A fresh ConnectionEvent with this wrapper as its source is built for each listener,
		// walking the Vector by index.
		for ( int i = 0; i < listeners.size(); i++ )
			( (ConnectionEventListener) listeners.get( i ) ).connectionClosed( new ConnectionEvent( this ) );
	}
/**
 * Message text for the log lines and the closed-state error above, filled once when the class
 * loads.
 */
private static String[] strings;
 static
{
char[] chars;
char ch;
char key;
// One slot per message; each loop below XORs every character with a key chosen by its position
// modulo five, then interns the result.
String[] result=new String[4];
int j;
chars="".toCharArray();
for(j=0; j<(chars.length); j++)
{
ch=chars[j];
key=0;
switch(j%5)
{
case 0:key=87;break;
case 1:key=115;break;
case 2:key=76;break;
case 3:key=101;break;
default:key=50;break;
}
chars[j]=(char)(ch^key);
}
result[0]=new String(chars).intern();
chars="".toCharArray();
for(j=0; j<(chars.length); j++)
{
ch=chars[j];
key=0;
switch(j%5)
{
case 0:key=87;break;
case 1:key=115;break;
case 2:key=76;break;
case 3:key=101;break;
default:key=50;break;
}
chars[j]=(char)(ch^key);
}
result[1]=new String(chars).intern();
chars="".toCharArray();
for(j=0; j<(chars.length); j++)
{
ch=chars[j];
key=0;
switch(j%5)
{
case 0:key=87;break;
case 1:key=115;break;
case 2:key=76;break;
case 3:key=101;break;
default:key=50;break;
}
chars[j]=(char)(ch^key);
}
result[2]=new String(chars).intern();
chars="".toCharArray();
for(j=0; j<(chars.length); j++)
{
ch=chars[j];
key=0;
switch(j%5)
{
case 0:key=87;break;
case 1:key=115;break;
case 2:key=76;break;
case 3:key=101;break;
default:key=50;break;
}
chars[j]=(char)(ch^key);
}
result[3]=new String(chars).intern();
strings=result;
}}
