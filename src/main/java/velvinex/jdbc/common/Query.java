package velvinex.jdbc.common;

import java.util.Hashtable;

/**
 * A statement of a batch: its SQL text and the values of its parameters.
 */
public class Query {

	private final String sql;
	private final Hashtable params;

	public Query( final String sql ) {
		this( sql, null );
	}

	public Query( final String sql, final Hashtable params ) {
		this.sql = sql;
		this.params = params;
	}

	public String getQueryString() {
		return sql;
	}

	public Hashtable getParams() {
		return params;
	}
}
