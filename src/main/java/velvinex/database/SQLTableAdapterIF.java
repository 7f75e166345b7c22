package velvinex.database;

/**
 * Marks a class that moves tables between a store and the SQL engine (see DefaultSQLTableAdapter).
 */
public interface SQLTableAdapterIF {
}
