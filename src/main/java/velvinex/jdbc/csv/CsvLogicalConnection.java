package velvinex.jdbc.csv;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The connection that a pooled connection hands out. Closing it tells the pooled connection's
 * listeners and keeps the physical connection open; closePhysical() really closes it.
 */
class CsvLogicalConnection extends CsvConnection {

	private final CsvPooledConnection pooled;

	CsvLogicalConnection( final CsvPooledConnection pooled, final String path, final Properties props ) throws Exception {
		super( path, props );
		this.pooled = pooled;
	}

	public void close() throws SQLException {
		pooled.fireClosingEvent();
	}

	void closePhysical() throws SQLException {
		super.close();
	}
}
