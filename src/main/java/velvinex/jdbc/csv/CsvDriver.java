package velvinex.jdbc.csv;

import com.syroZo.Catalog;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import velvinex.utils.DateFormatter;
import velvinex.utils.DecimalFormatter;
import velvinex.utils.swap.SwapManager;

/**
 * Implements JDBC CSV-driver. Loads CSV file(s) and creates SQL tables.
 */

public class CsvDriver
        implements Driver {
    /**
     * Name of driver product.
     */
    public final static String PRODUCT_NAME = decodeChars(stringToChars(""));

    /**
     * Version of driver product.
     */
    public final static String PRODUCT_VERSION = decodeChars(stringToChars(""));

    /**
     * Version-release number of driver.
     */
    public final static int MINOR_VERSION = 0;

    /**
     * Major version number of driver.
     */
    public final static int MAJOR_VERSION = 4;

    /**
     * Flag showing whether debugging should be enabled.
     */
    public static final boolean debugEnabled = true;

    /**
     * Default extension of file(s) to load CSV data from.
     */
    public final static String DEFAULT_EXTENSION = decodeChars(stringToChars(""));

    /**
     * Default field separator.
     */
    public final static char DEFAULT_SEPARATOR = '\t';

    /**
     * Flag showing whether first line of CSV file should be considered
     * the header one (showing column names).
     */
    public final static boolean DEFAULT_SUPPRESS = false;

    /**
     * Default symbol that denotes start of comment line (null denotes
     * no such line expected).
     */
    public final static String DEFAULT_COMMENT_LINE = null;

    /**
     * Flag showing whether to cache data in memory when operating
     * with records.
     */
    public final static boolean DEFAULT_CACHING = true;

    /**
     * Default string representing NULL in CSV file.
     */
    public final static String DEFAULT_NULL_STRING = decodeChars(stringToChars(""));

    /**
     * Default row delimiter to be used while parsing CSV file.
     */
    public final static String DEFAULT_ROW_DELIMITER = System.getProperties().getProperty(decodeChars(
            stringToChars("")), System.lineSeparator());

    /**
     * Flag showing whether check last column of unquoted line for
     * extra characters (which means EOL is missing).
     */
    public final static boolean DEFAULT_CHECK_LAST_EOL = true;

    /**
     * Default datetime format used.
     */
    public final static String DEFAULT_DATE_FORMAT = DateFormatter.DEFAULT_FORMAT_STRING;

    /**
     * Flag showing whether to treat End-Of-Line character as part
     * of string if it is located in quoted string.
     */
    public final static boolean DEFAULT_ESCAPE_EOL_IN_QUOTES = false;

    /**
     * Default value of the URL param string connection parameter.
     */
    public final static String DEFAULT_USE_WEB_PARAM = null;

    /**
     * Default charset used by software while parsing CSV file.
     */
    public final static String DEFAULT_CHARSET = null;

    /**
     * Flag showing whether to quote strings while writing
     * CSV files.
     */
    public final static boolean DEFAULT_QUOTE_STRING = true;

    /**
     * Default character used for string padding (to the left).
     */
    public final static char DEFAULT_PADDING_CHAR = ' ';

    /**
     * Default path to the directory to store temporary files.
     */
    public final static String DEFAULT_TEMP_PATH = SwapManager.DEFAULT_TEMP_PATH;

    /**
     * JDBC connection url prefix accepted by this driver.
     */
    public final static String URL_PREFIX =
            decodeChars(stringToChars(""));

    /**
     * Properties name to set/get file extension of table.
     */
    public final static String FILE_EXTENSION =
            decodeChars(stringToChars(""));

    /**
     * Properties name to set/get separator character used to separate columns
     * in CSV file.
     */
    public final static String SEPARATOR =
            decodeChars(stringToChars(""));

    /**
     * Properties name to set/get  flag showing whether first line
     * of CSV file contains columns names.
     */
    public final static String SUPPRESS_HEADERS =
            decodeChars(stringToChars(""));

    /**
     * Properties name to set/get  flag showing whether to cache data in memory.
     */
    public final static String CACHING =
            decodeChars(stringToChars(""));

    /**
     * Properties name to set/get charset used by software
     * while parsing CSV file.
     */
    public final static String CHARSET =
            decodeChars(stringToChars(""));

    /**
     * Properties name to set/get  symbol that starts a comment line.
     */
    public final static String COMMENT_LINE =
            decodeChars(stringToChars(""));

    /**
     * Properties name to set/get format of DATETIME values in CSV file.
     */
    public final static String DATE_FORMAT =
            decodeChars(stringToChars(""));

    /**
     * Properties name to set/get row delimiter to be used while parsing CSV file.
     */
    public final static String ROW_DELIMITER =
            decodeChars(stringToChars(""));

    /**
     * String to be used as connection property name for naming schema.
     */
    public final static String SCHEMA =
            decodeChars(stringToChars(""));

    /**
     * Default name of schema if not set by connection property
     */
    public final static String DEFAULT_SCHEMA =
            decodeChars(stringToChars(""));

    /*
     * Prefix for Java-function prepended to function or
     * class method Name used in SQL commands
     */
    public final static String FUNCTION_PREFIX =
            decodeChars(stringToChars(""));

    /**
     * Properties name to set/get USE_SCHEMA_META.
     */
    public final static String USE_SCHEMA_META =
            decodeChars(stringToChars(""));
    /**
     * Properties name to set/get - check last column of unquoted line for
     * extra characters (which means EOL is missing).
     */
    public final static String CHECK_LAST_EOL =
            decodeChars(stringToChars(""));

    /**
     * Properties name to set/get ESCAPE_EOL_IN_QUOTES.
     */
    public final static String ESCAPE_EOL_IN_QUOTES =
            decodeChars(stringToChars(""));
    /**
     * String used as connection parameter name for naming URL param string.
     */
    public final static String USE_WEB_PARAM =
            decodeChars(stringToChars(""));

    /**
     * Properties name to set/get NULL_STRING.
     */
    public final static String NULL_STRING =
            decodeChars(stringToChars(""));

    /**
     * Properties name to set/get QUOTE_STRING.
     */
    public final static String QUOTE_STRING =
            decodeChars(stringToChars(""));

    /**
     * Properties name to set/get PADDING_CHAR.
     */
    public final static String PADDING_CHAR =
            decodeChars(stringToChars(""));

    /**
     * Properties name to set/get temporary path.
     */
    public final static String TEMP_PATH =
            decodeChars(stringToChars(""));

    public final static String MAX_SWAP_STRING_SIZE =
            decodeChars(stringToChars(""));

    public final static int DEFAULT_MAX_SWAP_STRING_SIZE = 50;

    public final static int DEFAULT_MAX_RECORDS_IN_MEMORY = 5000;
    public final static String MAX_RECORDS_IN_MEMORY =
            decodeChars(stringToChars(""));

    public final static String READ_ONLY_SUB_MODE =
            decodeChars(stringToChars(""));

    public final static boolean DEFAULT_READ_ONLY_SUB_MODE = true;

    public final static String TRIM_BLANKS =
            decodeChars(stringToChars(""));

    public final static boolean DEFAULT_TRIM_BLANKS = true;

    public final static String EMPTY_STRING_AS_NULL =
            decodeChars(stringToChars(""));

    public final static boolean DEFAULT_EMPTY_STRING_AS_NULL = true;


    /*
     * File path used for storing log for CSV driver.
     */
    public final static String LOG_PATH =
            decodeChars(stringToChars(""));

    public final static String DEFAULT_COLUMN_TYPE =
            decodeChars(stringToChars(""));

    public final static String DEFAULT_DEFAULT_COLUMN_TYPE = null;

    /**
     * Properties of CsvConnection object.
     */
    private Properties properties = null;

    /**
     * Registers functions implemented by Java classes or methods.
     *
     * @param functionName name of function representing Java object or
     * method used inside SQL command
     * @param functionClassOrMethod full name of Java class or class.method
     *
     * @throws Exception
     */
    public static void registerFunction(String functionName,
                                        String functionClassOrMethod) throws
            Exception {
        try {
            Catalog.registerFunction(functionName, functionClassOrMethod);
        } catch (Exception e) {
            throw new Exception(strings[1] + functionName +
                                strings[0] +
                                e.getMessage());
        }
    }

    /**
     * Implementation of {@link Driver}. Returns no property info.
     *
     * @param url String connection url
     * @param properties Properties connection properties object
     * @return DriverPropertyInfo[] empty array
     *
     * @throws SQLException
     */
    public DriverPropertyInfo[] getPropertyInfo(String url,
                                                Properties properties) throws
            SQLException {
        return new DriverPropertyInfo[0];
    }

    /**
     * Implementation of {@link Driver}. Gets driver major version.
     *
     * @return int driver major version
     */
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    /**
     * Implementation of {@link Driver}. Gets driver minor version.
     *
     * @return int driver minor version
     */
    public int getMinorVersion() {
        return MINOR_VERSION;
    }

    /**
     * Implementation of {@link Driver}. Parses the connection url and
     * creates new instance of CsvConnection to be used when accessing data.
     *
     * @param url String connection url
     * @param props Properties connection properties object
     * @return Connection
     *
     * @throws SQLException
     */
    public Connection connect(String url, Properties props) throws
            SQLException {

        DriverManager.println(strings[4] + url);
        props = (props != null) ? props : new Properties();
        if (!url.startsWith(URL_PREFIX)) {
            return null;
        }
        String dbName = null;
        String propString = null;

        final String pathDelimiterString = strings[5];
        int pathDelimiterPosition = pathDelimiterString.length() == 0 ? -1 : url.indexOf(pathDelimiterString);
        if (pathDelimiterPosition != -1) {
            dbName = url.substring(URL_PREFIX.length(),
                                      pathDelimiterPosition);
            propString = url.substring(pathDelimiterPosition + 2);
        } else {
            pathDelimiterPosition = url.indexOf("?");
            if (pathDelimiterPosition == -1) {
                dbName = url.substring(URL_PREFIX.length());
            } else {
                dbName = url.substring(URL_PREFIX.length(),
                                          pathDelimiterPosition);
                propString = url.substring(pathDelimiterPosition + 1);
            }
        }
        if (pathDelimiterPosition != -1) {
            try {
                StringTokenizer st = new StringTokenizer(propString,
                        "&"
                        );
                while (st.hasMoreElements()) {
                    String pair = st.nextToken();
                    String key = pair.substring(0,
                            pair.indexOf("="
                                         ));
                    String value = pair.substring(pair.indexOf(
                            "="
                            ) +
                            1);
                    props.put(key.trim(), value);
                }
            } catch (Exception e) {
                throw new SQLException(strings[3]);
            }
        }

        DriverManager.println(strings[2] + dbName);

        try {
            return new CsvConnection(dbName, props);
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Implementation of {@link Driver}. Checks whether given connection url can
     * be accepted by the current driver.
     *
     * @param url String given connection url
     * @return boolean method result
     *
     * @throws SQLException
     * @see Driver
     */
    public boolean acceptsURL(String url) throws SQLException {
        DriverManager.println(strings[6] + url);
        return url.startsWith(URL_PREFIX);
    }

    static int counter = 5;

    /**
     * Determines whether current Csv-driver version is JDBC compliant.
     *
     * @return boolean method result
     */
    public boolean jdbcCompliant() {
        return false;
    }

    /**
     * Implementation of {@link Driver}. The driver does not log through java.util.logging.
     *
     * @throws SQLFeatureNotSupportedException
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public final static String DECIMAL_FORMAT_INPUT =
            decodeChars(stringToChars(""));
    public final static DecimalFormatter DEFAULT_DECIMAL_FORMAT_INPUT = null;

    public final static String DECIMAL_FORMAT_OUTPUT =
            decodeChars(stringToChars(""));
    public final static String DEFAULT_DECIMAL_FORMAT_OUTPUT = null;

    public final static String LOCALE =
            decodeChars(stringToChars(""));
    public final static Locale DEFAULT_LOCALE = Locale.getDefault();

    private static String[] strings = new String[] {
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            };

    /**
     * Creates CSV-driver and register it with {@link DriverManager}.
     *
     * @see DriverManager
     */
    static {
        try {
            DriverManager.registerDriver(new CsvDriver());

            String[] bannerLines = new String[] {
                    decodeChars(stringToChars("")),
                    decodeChars(stringToChars("")),
                    decodeChars(stringToChars("")),
                    decodeChars(stringToChars("")),
                    };
            try {
                System.out.println(bannerLines[0]);
                System.out.println(bannerLines[1]);
                System.out.println(bannerLines[2]);
                System.out.println(bannerLines[3]);
            } catch (Exception e) {
                // failures while printing the banner are ignored
            }

        } catch (SQLException e) {
            throw new RuntimeException(strings[7] +
                                       e.getMessage());
        }
    }

    /**
     * Converts a string to chars, flipping the first char of a one-char string.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        // for one byte only
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 114);
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            switch (i%5) {
            case 0:
                chars[i] = (char) (ch ^ 32); break;
            case 1:
                chars[i] = (char) (ch ^ 82); break;
            case 2:
                chars[i] = (char) (ch ^ 43); break;
            case 3:
                chars[i] = (char) (ch ^ 1); break;
            default:
                chars[i] = (char) (ch ^ 114); break;
            }
        }
        return ( new String(chars)).intern();
    }

}
