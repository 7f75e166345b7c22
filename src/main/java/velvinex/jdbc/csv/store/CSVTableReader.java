/*
 * Reads a delimited or fixed-width text table file record by record for the store layer. The
 * constructor opens the file through the table's database, then readHeader settles the column
 * names and buildFields turns them into typed, upper-cased fields. After that, each nextRecord
 * call takes one logical line, splits it and converts each value for its field. Raw reading goes
 * through readLogicalLine, which drops comment lines and picks one of three line readers from the
 * separator and quoted-newline settings. The reader, pendingLine and lineNumber are shared by
 * these steps, so the header is always handled before any row.
 */
package velvinex.jdbc.csv.store;

import com.syroZo.Column;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import velvinex.database.DefaultStoreField;
import velvinex.database.DefaultStoreRecord;
import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.StoreTableReaderIF;
import velvinex.jdbc.csv.CsvDriver;
import velvinex.jdbc.csv.schema.CSVColumnDescr;

public class CSVTableReader implements StoreTableReaderIF {

	/**
	 * Shared by every reader built after it is changed, because it is static; it sets the
	 * character buffer of each new BufferedReader.
	 */
	public static int bufferSize = 8192;

	private CSVTable table = null;

	private StoreFieldIF[] fields = null;

	/**
	 * True only when the table has a non-empty comment prefix; readLogicalLine then skips lines
	 * starting with it.
	 */
	private boolean commentsEnabled = false;

	private BufferedReader reader;
	private String[] columnNames;
	private String[] currentRow;

	/**
	 * Holds a line already read while handling the header, so that readNextRow returns it before
	 * reading anything new.
	 */
	private String pendingLine = null;

	/**
	 * Counts lines taken from the file; getRecordCount starts from this value.
	 */
	private int lineNumber = 0;


	public CSVTableReader(CSVTable table) throws StoreException {
		this.table = table;

		if (table.commentPrefix != null && table.commentPrefix.length() > 0) {
			commentsEnabled = true;
		}

		// The file must exist before any stream is opened; the error text joins the database path
		// and the file name.
		if (!table.database.exists(table.fileName)) {
			String cd = table.database.getPath();
			throw new StoreException(decodedStrings[13] + cd + table.fileName + decodedStrings[14]);
		}

		try {

			// Without an encoding, InputStreamReader uses the platform default charset.
			if (table.encoding != null) {
				reader = new BufferedReader(new InputStreamReader(table.database.getFileManager(table.fileName).getInputStream(), table.encoding), bufferSize);
			} else
				reader = new BufferedReader(new InputStreamReader(table.database.getFileManager(table.fileName).getInputStream()), bufferSize);

			readHeader();
			buildFields();
		} catch (Exception exc) {
			close();
			throw new StoreException(exc.getMessage());
		}
	}

	private void readHeader() throws Exception {
		CSVColumnDescr descr;

		// With a header but no schema, only the number of split fields matters: the names stay
		// null, and buildFields later names them by position.
		if (table.hasHeader && table.schema == null) {
			lineNumber++;
			pendingLine = readLogicalLine();
			columnNames = new String[splitRow(pendingLine).length];

		} else if (table.hasHeader && table.schema != null && !table.fixedWidth) {
			lineNumber++;
			pendingLine = readLogicalLine();
			columnNames = new String[splitRow(pendingLine).length];

			Vector columns = table.schema.getDescribedColumns();
			// Each described column must have a position from 1 to the number of header fields and
			// is placed at position minus one; other slots keep null names.
			if (columns.size() <= columnNames.length) {

				for (int i = 0; i < columns.size(); i++) {
					descr = (CSVColumnDescr) columns.get(i);

					if (descr.getPos() == -1)
						throw new Exception(decodedStrings[8] + descr.getName());

					else if (descr.getPos() < 1 || descr.getPos() > columnNames.length)
						throw new Exception(decodedStrings[12] + descr.getName()
								+ decodedStrings[9] + descr.getPos());

					else
						columnNames[descr.getPos()-1] = descr.getName();
				}

			} else {
				if (columns.size() == 0) {
					throw new Exception(decodedStrings[10] + table.fileName);
				}
				// When the schema describes more columns than the header has, the array is sized
				// to the largest position, starting from 1. For example, positions 1, 3 and 5 give
				// five slots, with names at indexes 0, 2 and 4.
				int maxColumns = 1;
				for (int i = 0; i < columns.size(); i++) {
					descr = (CSVColumnDescr) columns.get(i);

					if (descr.getPos() == -1)
						throw new Exception(decodedStrings[11] + descr.getName());

					else if (descr.getPos() < 1)
						throw new Exception(decodedStrings[7] + descr.getName()
								+ decodedStrings[9] + descr.getPos());

					else if (descr.getPos() > maxColumns)
						maxColumns = descr.getPos();
				}

				columnNames = new String[maxColumns];
				for (int i = 0; i < columns.size(); i++) {
					descr = (CSVColumnDescr) columns.get(i);
					columnNames[descr.getPos()-1] = descr.getName();
				}
			}
		} else if (table.hasHeader && table.schema != null && table.fixedWidth) {
			// Fixed-width tables take their names from the schema in order, and no line is read
			// here.
			Vector columns = table.schema.getDescribedColumns();
			columnNames = new String[columns.size()];
			for (int i = 0; i < columns.size(); i++) {
				columnNames[i] = ((CSVColumnDescr) columns.get(i)).getName();
			}
		} else {
			// Without a header, the first logical line gives the column names and is not returned
			// as data.
			columnNames = splitRow(readLogicalLine());
		}
	}

	void buildFields() throws Exception {
		CSVColumnDescr descr;
		fields = new StoreFieldIF[columnNames.length];

		for (int i = 0; i < columnNames.length; i++) {
			String name = columnNames[i];
			String typeAsName = null;
			int width = -1;
			int type = this.table.defaultSqlType;

			if (this.table.schema != null) {
				descr = null;
				if (name != null) {
					// A schema entry is found by column name first and by 1-based position second;
					// without a match, the column keeps the table's default SQL type and has no
					// length.
					descr = this.table.schema.findColumnDescrByName(name);
					if (descr == null) {
						descr = this.table.schema.findColumnDescrByPos(i + 1);
					}
				} else {
					descr = this.table.schema.findColumnDescrByPos(i + 1);
				}

				if (descr != null) {
					type = Column.getSQLTypeFromKind(descr.getColType(), null);
					width = descr.getSize();
					typeAsName = descr.getSourceTypeName();
				}
			}

			if (name == null) {
				// An unnamed column gets a fixed prefix followed by its 1-based position; the name
				// is then upper-cased.
				name = decodedStrings[16] + String.valueOf(i + 1);
			}
			DefaultStoreField field = new DefaultStoreField(name.toUpperCase(), type);
			field.setSourceTypeName(typeAsName);
			if (width > 0) {
				field.setLength(width);
			}
			this.fields[i] = field;
		}
	}

	public int getRecordCount() throws StoreException {
		// Counting goes on from the lines already consumed and reads every remaining logical line.
		// This exhausts the stream, so later nextRecord calls find no lines.
		int count = lineNumber;
		try {
			String line;
			while ((line = readLogicalLine())!=null)
				count++;
		} catch (IOException exc) {
			throw new StoreException(decodedStrings[18] + count + decodedStrings[17] + table.getName() + "");
		}
		return count;
	}

	boolean readNextRow() throws Exception {
		String line;
		String cols[];
		// The row always has one slot per column. Extra split values are dropped and missing ones
		// stay null: with three columns, "a,b" gives a, b and null.
		currentRow = new String[columnNames.length];

		try {
			if (table.hasHeader && pendingLine!=null) {
				line = pendingLine;
				pendingLine = null;
			} else {
				lineNumber++;
				line = readLogicalLine();
			}
			if (line == null) {
				// The stream is closed as soon as the end is reached, and false tells nextRecord
				// to return null.
				reader.close();
				return false;
			}
		} catch (IOException exc) {
			throw new Exception(exc.getMessage());
		}

		try {
			cols = splitRow(line);
		} catch (Exception exc) {
			throw new Exception(exc.getMessage());
		}

		for (int i = 0; i < (cols.length > columnNames.length ? columnNames.length : cols.length); i++) {
			currentRow[i] = cols[i];
		}

		return true;
	}

	private String readLogicalLine() throws IOException {
		String line;

		// Comment lines are skipped only when comments are enabled.
		if (commentsEnabled) {
			line = readRawLine();
			while (line != null && line.startsWith(table.commentPrefix)) {
				line = readRawLine();
			}
		} else {
			line = readRawLine();
		}

		return line;
	}

	private String readCustomSeparatorLine() throws IOException {
		StringBuffer buffer = new StringBuffer();
		boolean insideQuotes = false;
		boolean reachedEof = false;

		while (true) {
			int read = reader.read();

			if (read == -1) {
				reachedEof = true;
				break;
			}

			char chr = (char) read;

			// Outside quotes, the first separator character starts a match. Each next character is
			// read after mark(1), so on a mismatch reset gives it back and the partial match stays
			// in the text. With separator "||", input "a|b||c" returns "a|b".
			if (!insideQuotes &&
					chr == table.recordSeparator.charAt(0)) {
				StringBuffer pushback = new StringBuffer();
				pushback.append(chr);
				boolean delimiterMismatch = false;

				int i = 1;
				for (; i < table.recordSeparator.length(); i++) {
					reader.mark(1);

					int next = reader.read();
					if (next == -1) {
						buffer.append(pushback);
						reachedEof = true;
						break;
					}

					char nextChar = (char) next;
					if (nextChar != table.recordSeparator.charAt(i)) {
						delimiterMismatch = true;
						buffer.append(pushback);
						reader.reset();
						break;
					}

					pushback.append(nextChar);
				}

				// The line ends only when every separator character matched before the end of
				// input.
				if (!reachedEof && !delimiterMismatch && i == table.recordSeparator.length()) {
					break;
				}

				if (reachedEof) {
					break;
				}

				continue;
			}

			buffer.append(chr);

			// Any quote outside quotes opens a quoted part. Inside one, a doubled quote is kept as
			// two characters, and a single quote closes the part; the character after it is read
			// again by the loop.
			if (chr == '\"') {
				if (!insideQuotes) {
					insideQuotes = true;
					continue;
				}

				reader.mark(1);
				int next = reader.read();
				if (next == -1) {
					reachedEof = true;
					break;
				}

				char nextChar = (char) next;
				if (nextChar == '\"') {
					buffer.append(nextChar);
				} else {
					insideQuotes = false;
					reader.reset();
				}
			}
		}

		// Null means end of input with nothing read; a last line without a separator is still
		// returned, trimmed.
		if (reachedEof && buffer.length() == 0) {
			return null;
		}

		return buffer.toString().trim();
	}

	private String readCrlfLine() throws IOException {
		StringBuffer buffer = new StringBuffer();
		boolean insideQuotes = false;
		boolean reachedEof = false;

		while (true) {
			int read = reader.read();

			if (read == -1) {
				reachedEof = true;
				break;
			}

			char chr = (char) read;

			// Outside quotes, CR, CRLF and LF each end the line, and CRLF is consumed as one
			// break. Inside quotes, CR and LF are kept as text, so one record can cover several
			// physical lines.
			if (!insideQuotes && chr == '\r') {
				reader.mark(1);
				int next = reader.read();
				if (next == -1) {
					reachedEof = true;
					break;
				}

				// a lone CR also ends the line
				char nextChar = (char) next;
				if (nextChar != '\n') {
					reader.reset();
				}
				break;
			} else {
				if (insideQuotes || chr != '\n') {
					buffer.append(chr);
					if (chr == '\"') {
						if (!insideQuotes) {
							insideQuotes = true;
							continue;
						}

						reader.mark(1);
						int next = reader.read();
						if (next == -1) {
							reachedEof = true;
							break;
						}

						char nextChar = (char) next;
						if (nextChar == '\"') {
							buffer.append(nextChar);
						} else {
							insideQuotes = false;
							reader.reset();
						}
					}
				} else {
					break;
				}
			}
		}

		// Unlike the custom separator reader, the text is returned untrimmed.
		if (reachedEof && buffer.length() == 0) {
			return null;
		}

		return buffer.toString();
	}

	private String readRawLine() throws IOException {
		String line;
		// The default row delimiter uses BufferedReader.readLine unless quoted newlines are
		// allowed; any other separator uses the character-by-character reader.
		if (table.recordSeparator.equals(CsvDriver.DEFAULT_ROW_DELIMITER)) {
			if (!table.quotedNewlines) {
				line = reader.readLine();
			} else {
				line = readCrlfLine();
			}
		} else {
			line = readCustomSeparatorLine();
		}
		return line;
	}

	private String[] splitRow(String row) throws Exception {
		if (table.fixedWidth)
			return parseFixedWidth(row);
		else
			return parseDelimited(row);
	}

	/**
	 * Columns follow the schema's order. Begin and end positions are 1-based and inclusive: begin
	 * 3 and end 5 on "abcdefg" give "cde". A row shorter than the end position is cut at its end,
	 * and a column starting past the row's end becomes null.
	 */
	protected String[] parseFixedWidth(String row) throws Exception {
		Vector parts = new Vector();
		Vector descrs = table.schema.getDescribedColumns();

		for (int i = 0; i < descrs.size(); i++) {
			CSVColumnDescr descr = (CSVColumnDescr) descrs.get(i);

			int beginPos = descr.getBeginPos();
			if (beginPos <= -1)
				throw new Exception(decodedStrings[1] + descr.getName()
						+ decodedStrings[2] + table.schema.getTableName() + "");

			int endPos = descr.getEndPos();
			if (endPos <= -1)
				throw new Exception(decodedStrings[5] + descr.getName()
						+ decodedStrings[2] + table.schema.getTableName() + "");

			try {
				String v = null;
				if (beginPos <= row.length()) {
					if (beginPos > endPos)
						throw new Exception(decodedStrings[0] + descr.getName() + "");

					if (endPos <= row.length())
						v = row.substring(beginPos-1, endPos);
					else
						v = row.substring(beginPos-1, row.length());
				}

				if (v == null)
					parts.add(null);
				else {

					if (table.trimValues)
						v = v.trim();

					// With blankAsNull, a value of only whitespace becomes null whether or not
					// trimValues is set.
					if (table.blankAsNull && v.trim().length() == 0) {
						parts.add(null);
					} else
						parts.add(v);
				}
			} catch (StringIndexOutOfBoundsException exc) {
				throw new Exception(decodedStrings[4] + row + decodedStrings[6] + beginPos + decodedStrings[3] + endPos);
			}
		}

		String[] r = new String[parts.size()];
		parts.copyInto(r);
		return r;
	}

	protected String[] parseDelimited(String row) throws Exception {
		Vector parts = new Vector();
		boolean insideQuotes = false;
		StringBuffer b = new StringBuffer();
		char ch;

		// The added delimiter makes the last field end like every other field, so the loop needs
		// no step after it.
		String rowWithDelimiter = row + table.fieldDelimiter;
		for (int i = 0; i < rowWithDelimiter.length(); i++) {
			ch = rowWithDelimiter.charAt(i);

			if (ch == '\"') {

				// A quote opens a quoted field only when nothing but spaces came before it in that
				// field; otherwise it is kept as plain text.
				if (!insideQuotes && b.toString().trim().length() == 0) {

					insideQuotes = true;

				} else if (!insideQuotes && b.toString().trim().length() > 0) {

					b.append(ch);

				} else {

					// Inside quotes, a doubled quote gives one literal quote. Any other character
					// closes the field, and text up to the next delimiter is collected. Non-blank
					// trailing text keeps the quotes, so "ab"x becomes "ab"x; otherwise the quoted
					// content is used as it is, even when empty.
					i++;
					ch = rowWithDelimiter.charAt(i);
					if (ch == '\"') {

						b.append(ch);

					} else {

						StringBuffer b2 = new StringBuffer();
						while (ch != table.fieldDelimiter) {
							b2.append(ch);
							i++;
							ch = rowWithDelimiter.charAt(i);
						}

						if (b2.toString().trim().length() != 0)
							parts.add(new StringBuffer().append('\"').append(b.toString()).append('\"').append(b2.toString()).toString().trim());
						else
							parts.add(b.toString());

						insideQuotes = false;
						b = new StringBuffer();
					}
				}

			} else if (ch == table.fieldDelimiter) {

				if (insideQuotes) {
					b.append(ch);
				} else {

					// An unquoted field that is blank or matches the null marker, ignoring case
					// and surrounding spaces, becomes null.
					if (b.toString().trim().equalsIgnoreCase(table.nullMarker) || b.toString().trim().length() == 0)
						parts.add(null);
					else
						if (table.trimValues)
							parts.add(b.toString().trim());
						else
							parts.add(b.toString());
					b = new StringBuffer();
					insideQuotes = false;
				}

			} else {

				// With trimValues, leading spaces outside quotes are not added to the field, while
				// everything inside quotes is kept.
				if (table.trimValues)
					if (insideQuotes ||
							b.toString().trim().length() == 0 && ch != ' ' ||
							b.toString().trim().length() > 0)
						b.append(ch);

				if (!table.trimValues) {
					b.append(ch);
				}
			}
		}

		String[] r = new String[parts.size()];
		parts.copyInto(r);
		return r;
	}

	public StoreRecordIF nextRecord() throws StoreException {
		Object[] values = new Object[fields.length];

		try {
			if (!readNextRow())
				return null;
			// Each raw string is converted by the table for the field at the same index, since
			// currentRow and fields have the same length.
			for (int i = 0; i < currentRow.length; i++) {
				values[i] = table.convertValue(fields[i], currentRow[i]);
			}
		} catch (Exception exc) {
			throw new StoreException(decodedStrings[15] + exc.getMessage());
		}
		return new DefaultStoreRecord(fields, values);
	}

	public StoreFieldIF[] getFields() throws StoreException {
		return fields;
	}

	/**
	 * Errors on closing are ignored, so the constructor can call this after a failure.
	 */
	public void close() throws StoreException {
		try {
			this.reader.close();
			pendingLine = null;
		} catch (Exception exc) {
		}
	}

	private static String[] decodedStrings;
	static
{
String[] lInputStrings=new String[19]; lInputStrings[0]="".intern();
lInputStrings[1]="".intern();
lInputStrings[2]="".intern();
lInputStrings[3]="".intern();
lInputStrings[4]="".intern();
lInputStrings[5]="".intern();
lInputStrings[6]="".intern();
lInputStrings[7]="".intern();
lInputStrings[8]="".intern();
lInputStrings[9]="".intern();
lInputStrings[10]="".intern();
lInputStrings[11]="".intern();
lInputStrings[12]="".intern();
lInputStrings[13]="".intern();
lInputStrings[14]="".intern();
lInputStrings[15]="".intern();
lInputStrings[16]="".intern();
lInputStrings[17]="".intern();
lInputStrings[18]="".intern();

// Each table entry has its characters XORed with a key that repeats every five characters, and the
// results become the messages used in this class's exceptions.
for(int i=0;i<lInputStrings.length;i++){ char[] lCharArray=lInputStrings[i].toCharArray();    int lLen=lCharArray.length;

for(int k=0;k<lLen;k++){ char lChar=lCharArray[k];     char lDiff;
int lDiv=k%5;
switch (lDiv){
case 0: lDiff='U'; break;
case 1: lDiff='S'; break;
case 2: lDiff=' '; break;
case 3: lDiff='J'; break;
default:lDiff='b'; break;
 }

 lCharArray[k]=(char)(lChar^lDiff); }

 lInputStrings[i]=new String(lCharArray).intern();
 }

 decodedStrings=lInputStrings;}


}
