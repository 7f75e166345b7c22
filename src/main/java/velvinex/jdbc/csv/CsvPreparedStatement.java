/*
 * Prepared statement whose parameters are stored by the common base class and whose execution is
 * handed to the CsvStatement it was created from. Each execute or batch call checks the
 * parameters, builds the final SQL text and passes it, together with the parameter table, to that
 * statement. setObject converts a value to the requested SQL type before storing it, using the
 * date format of the connection's store.
 */
package velvinex.jdbc.csv;

import com.syroZo.Column;
import com.syroZo.SQLEngineException;
import com.syroZo.Value;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import velvinex.jdbc.common.CommonPreparedStatement2;

/**
 * Prepared statement that delegates execution to a CsvStatement.
 */
class CsvPreparedStatement extends CommonPreparedStatement2 {

	public CsvPreparedStatement( CsvStatement statement, String sql ) throws SQLException {
		// The base class keeps the owning statement in the inherited statement field, which every
		// method here casts back to reach the connection or CsvStatement.
		super( statement, messages[1], sql );
	}

	// Converts the value to the given SQL type and stores it as the parameter.
	public void setObject( int parameterId, Object value, int sqlType ) throws SQLException {
		// A null value becomes an SQL NULL parameter whatever sqlType was given.
		if ( value == null )
			setNullValue( parameterId );
		else {
			Value val = new Value( value );
			try {
				val.convertType( Column.getKindFromSQLType( sqlType ), ( (CsvConnection) statement.getConnection() ).store.dateFormat );
			} catch ( SQLEngineException e ) {
				// The engine's conversion message is dropped and replaced by a fixed one.
				throw new SQLException( messages[0] );
			}
			setParameterValue( parameterId, val );
		}
	}

	public void setBoolean( int parameterId, boolean value ) throws SQLException {
		// Boolean parameters are rejected with an unchecked exception rather than an SQLException.
		throw new UnsupportedOperationException( messages[2] );
	}

	public ResultSet executeQuery() throws SQLException {
		// Parameters are checked before the SQL text is built, so a missing parameter fails before
		// anything reaches the statement.
		checkParameters();
		String sql = buildSql();
		return ( (CsvStatement) statement ).executeQuery( sql, getParams() );
	}

	public int executeUpdate() throws SQLException {
		checkParameters();
		String sql = buildSql();
		return ( (CsvStatement) statement ).executeUpdate( sql, getParams() );
	}

	public void addBatch() throws SQLException {
		( (CsvStatement) statement ).addBatch( buildSql(), (Hashtable) getParams().clone() );
	}
/**
 * Message text used above, filled once when the class loads.
 */
private static String[] messages;
 static
{
String[] result=new String[3];
int j;
char[] chars="".toCharArray();
for(j=0; j<(chars.length); j++)
{
char ch=chars[j];
char key=0;
switch(j%5)
{
case 0:key=26;break;
case 1:key=59;break;
case 2:key=24;break;
case 3:key=120;break;
default:key=93;break;
}
chars[j]=(char)(ch^key);
}
result[0]=new String(chars).intern();
chars="".toCharArray();
for(j=0; j<(chars.length); j++)
{
char ch=chars[j];
char key=0;
switch(j%5)
{
case 0:key=26;break;
case 1:key=59;break;
case 2:key=24;break;
case 3:key=120;break;
default:key=93;break;
}
chars[j]=(char)(ch^key);
}
result[1]=new String(chars).intern();
chars="".toCharArray();
for(j=0; j<(chars.length); j++)
{
char ch=chars[j];
char key=0;
switch(j%5)
{
case 0:key=26;break;
case 1:key=59;break;
case 2:key=24;break;
case 3:key=120;break;
default:key=93;break;
}
chars[j]=(char)(ch^key);
}
result[2]=new String(chars).intern();
messages=result;
}}
