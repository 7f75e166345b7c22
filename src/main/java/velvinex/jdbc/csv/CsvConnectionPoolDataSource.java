/*
 * Hands out a single PooledConnection per data source. The first call creates a
 * CsvPooledConnection over this source and logs it through DriverManager. Every later call, with
 * or without credentials, returns that same cached object without logging.
 */
package velvinex.jdbc.csv;

import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class CsvConnectionPoolDataSource
        extends CsvDataSource
        implements ConnectionPoolDataSource {
    private PooledConnection pooledConnection = null;
    private static String[] strings;

    static {
        String[] encoded = new String[] {"", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                case 0:
                    key = 86; break;
                case 1:
                    key = 127; break;
                case 2:
                    key = 18; break;
                case 3:
                    key = 80; break;
                default:
                    key = 83; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
    }

    public PooledConnection getPooledConnection() throws SQLException {
        if (pooledConnection != null) {
            return pooledConnection;
        }
        pooledConnection = new CsvPooledConnection(this);

        // The log text joins decoded strings, the inherited properties, connectionInfo and the new
        // connection. DriverManager.println writes it only when a log writer is set.
        DriverManager.println(strings[1] + getProperties() + strings[2] +
                              connectionInfo.toString() +
                              strings[0]
                              + pooledConnection
                              + "");
        return pooledConnection;
    }

    /**
     * user and password are ignored; the call delegates to the no-argument form and shares its
     * cached connection.
     */
    public PooledConnection getPooledConnection(String user, String password) throws
            SQLException {
        return getPooledConnection();
    }
}
