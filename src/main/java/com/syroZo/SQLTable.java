/*
 * A table for a small SQL engine. It pairs a Columns schema with a DataIF store of ArrayList rows
 * and offers cursor navigation, checked inserts, and relational operations: filter, update,
 * delete, join, projection, aggregation, distinct and sort. Rows are exposed as Record objects
 * built by wrapRow from a raw row and the shared schema. Scanning operations walk the table with
 * beforeFirst, hasNext and next, which move both the cursor field and the store's own reader, so
 * any scan resets a cursor set earlier. Inserts, updates and deletes notify registered listeners,
 * and maxRows with maxRowsType limits what getRowCount and hasNext expose.
 */
package com.syroZo;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import velvinex.database.DefaultSQLTableAdapter;
import velvinex.database.StoreFieldIF;
import velvinex.utils.DateFormatter;
import velvinex.utils.OtherUtils;
import velvinex.utils.swap.SwapData;
import velvinex.utils.swap.SwapList;

public class SQLTable implements Serializable {

	/**
	 * Schema shared by every Record built through wrapRow; getDataFromDB appends to it rather than
	 * replacing it.
	 */
	private Columns columns = new Columns();

	/**
	 * Row store holding one ArrayList per row, with values in column order; it stays null until a
	 * constructor, setData or getDataFromDB assigns it.
	 */
	private DataIF data = null;

	/**
	 * Position used by the navigation methods: -1 means before the first row and getRowCount()
	 * means after the last.
	 */
	private int cursor = -1;

	private String tableName = null;

	/**
	 * Converts values whose kind differs from the target column on insert, and is handed to result
	 * sets built from this table.
	 */
	private DateFormatter formatter = new DateFormatter();

	/**
	 * Zero means no cap; setMaxRows turns negative input into zero.
	 */
	private int maxRows = 0;

	/**
	 * The value 1 makes maxRows a percentage of all rows; any other value makes it a plain row
	 * count.
	 */
	private int maxRowsType = 0;

	private Catalog tableSpace = null;

	/**
	 * Holds SQLTableListener entries; fireRecordChanged casts each one on use.
	 */
	private Vector listeners = new Vector();

	/**
	 * Texts looked up by index for exception messages and toString output; each use concatenates
	 * them around names, classes or counts.
	 */
	private static String[] messages = {
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern()
	};

	/**
	 * Uses the given schema and store as they are, so both stay shared with the caller.
	 */
	public SQLTable(Columns aColumns, DataIF aData) {
		setColumns(aColumns);
		setData(aData);
	}

	/**
	 * The columns field starts empty, so the result set's metadata becomes the whole schema.
	 */
	public SQLTable(ResultSet aResult) throws Exception {
		getDataFromDB(aResult);
	}

	public SQLTable(Connection aConnection, String aSQL) throws Exception {
		getDataFromDB(aConnection, aSQL);
	}

	/**
	 * The store type depends on Catalog swap mode; see createData.
	 */
	public SQLTable(Columns aHash) {
		setColumns(aHash);
		data = createData();
	}

	/**
	 * The cache size only takes effect in swap mode; otherwise a memory store is used.
	 */
	public SQLTable(Columns aHash, int cacheSize) {
		setColumns(aHash);
		data = createCachedData(cacheSize);
	}

	public SQLTable(Columns aHash, int cacheSize, String cachePath, String cacheName) {
		setColumns(aHash);
		data = createSwapData(cacheSize, cachePath, cacheName);
	}

	public void addSQLTableListener(SQLTableListener coSQLTableListener) {
		listeners.add(coSQLTableListener);
	}

	public void removeSQLTableListener(SQLTableListener coSQLTableListener) {
		listeners.remove(coSQLTableListener);
	}

	/**
	 * Calls listeners in registration order. An exception from one listener skips the rest and
	 * reaches the caller: insert fires before adding the row, so a throwing listener blocks the
	 * insert, while deleteWhere and updateWhere fire after the change.
	 */
	private void fireRecordChanged(RecordEvent theEvent) throws Exception {
		for (int i = 0; i < listeners.size(); i++)
			((SQLTableListener) listeners.get(i)).recordChanged(theEvent);
	}

	private void clearListeners() {
		listeners.clear();
	}

	public ResultSet getResultSet() {
		return new SQLTableResultSet(this,formatter);
	}

	public ResultSet getResultSet(Statement st) {
		return new SQLTableResultSet(this,formatter);
	}

	public void packData() {
		getData().pack();
	}

	public void flushData() {
		getData().flush();
	}

	/**
	 * With maxRows 10 and 250 stored rows, type 1 gives 250*10/100 = 25 and any other type gives
	 * 10. Integer division truncates, so 7 rows at 10 percent gives 0.
	 */
	public int getRowCount() {
		if (maxRows <= 0)
			return getData().size();
		else
			// max rows type 1: the limit is a percentage of all rows
			if (maxRowsType == 1)
				return getData().size()*maxRows/100;
			else
				return Math.min(getData().size(), maxRows);
	}

	public boolean isTableInMemoryOnly() {
		return getData().isMemoryOnly();
	}

	/**
	 * Only the column counts are compared; names and kinds are not checked.
	 */
	public boolean isTableCompatible(SQLTable t) {
		Columns thisColumns = getColumns();
		Columns tColumns = t.getColumns();
		if (thisColumns.size() != tColumns.size())
			return false;
		return true;
	}

	public boolean isTableEmpty() {
		return getData().size() == 0;
	}

	/**
	 * Copies the list structure at every ArrayList level while sharing the leaf objects; for
	 * [a,[b,c]] both lists are new but a, b and c are the same objects.
	 */
	static ArrayList copyNestedLists(ArrayList theList) {
		ArrayList coList = new ArrayList();
		for (int i = 0; i < theList.size(); i++)
			if (theList.get(i) instanceof ArrayList)
				coList.add(copyNestedLists((ArrayList) theList.get(i)));
			else
				coList.add(theList.get(i));
		return coList;
	}

	public Columns getColumns() {
		return columns;
	}

	void setColumns(Columns aColumns) {
		columns = aColumns;
	}

	DataIF getData() {
		return data;
	}

	void setData(DataIF aData) {
		data = aData;
	}

	/**
	 * The schema must be set first, because swap mode converts the columns into store fields for
	 * the SwapList.
	 */
	private DataIF createData() {
		if (Catalog.isSwapMode()) {
			StoreFieldIF[] fields = DefaultSQLTableAdapter.convertColumns2Fields(getColumns());
			return new SwapData(new SwapList(fields));
		}
		else
			return new MemoryData();
	}

	/**
	 * The cache path and name come from message table entries.
	 */
	private DataIF createCachedData(int cacheSize) {
		return createSwapData(cacheSize, messages[15], messages[14]);
	}

	private DataIF createSwapData(int cacheSize, String cachePath, String cacheName) {
		if (Catalog.isSwapMode()) {
			StoreFieldIF[] fields = DefaultSQLTableAdapter.convertColumns2Fields(getColumns());
			return new SwapData(new SwapList(fields, cacheSize, cachePath, cacheName));
		}
		else
			return new MemoryData();
	}

	Record wrapRow(ArrayList row) {
		return new Record(getColumns(), row);
	}

	void setRecord(int index, Record newRecord) {
		getData().set(index, newRecord.getArrayListRow());
	}

	void removeRow(int index) {
		getData().remove(index);
	}

	/**
	 * Removes the row at the cursor, so the cursor must point at a row in the store.
	 */
	private void removeCurrentRecord() {
		getData().remove(getCursorPos());
	}

	/**
	 * Follows only the superclass chain and ignores interfaces, so Integer against Number gives
	 * true but Integer against Comparable gives false.
	 */
	private static boolean isSubclassOf(Class theClass1, Class theClass2) {
		if (theClass1 == theClass2) {
			return true;
		}
		Class superToCheck = theClass1.getSuperclass();
		while (superToCheck != null) {
			if (superToCheck == theClass2) {
				return true;
			}
			superToCheck = superToCheck.getSuperclass();
		}
		return false;
	}

	/**
	 * Both resets are needed before a scan, because next advances the cursor and the store reader
	 * together.
	 */
	public void beforeFirst() {
		cursor = -1;
		getData().beforeFirst();
	}

	/**
	 * With a cap, the scan stops once cursor+1 reaches the limit; for maxRows 10 of any type other
	 * than 1, hasNext turns false after ten calls to next, whatever the store holds.
	 */
	public boolean hasNext() {
		if(maxRows > 0) {
			if (cursor+1>=(maxRowsType == 1 ? getRowCount() : maxRows))
				return false;
		}
		return getData().hasNext();
	}

	/**
	 * Keeps getCursorPos equal to the index of the row just returned, which deleteWhere and the
	 * listeners rely on.
	 */
	public Record next() {
		cursor++;
		return wrapRow(getData().next());
	}

	public void firstRecord() {
		cursor = 0;
	}

	public void lastRecord() {
		cursor = getRowCount()-1;
	}

	/**
	 * The navigation methods move only the cursor, and getRecord returns null outside the visible
	 * range. At cursor 4 of 5 rows, nextRecord returns null and leaves the cursor at 5, so
	 * isAfterLast is true.
	 */
	public Record nextRecord() {
		cursor++;
		return getRecord(cursor);
	}

	public Record nextRecord(int toGo) {
		cursor = cursor + toGo;
		return getRecord(cursor);
	}

	public Record prevRecord() {
		cursor--;
		return getRecord(cursor);
	}

	public Record prevRecord(int toGo) {
		cursor = cursor - toGo;
		return getRecord(cursor);
	}

	public Record getFirstRecord() {
		return getRecord(0);
	}

	public Record getLastRecord() {
		return getRecord(getRowCount()-1);
	}

	public int getCursorPos() {
		return cursor;
	}

	public void setCursorPos(int pos) {
		cursor = pos;
	}

	/**
	 * The bounds use getRowCount, so rows beyond a maxRows cap cannot be reached here.
	 */
	public Record getRecord(int aCursor) {
		if (aCursor < getRowCount() && aCursor >=0)
			return wrapRow(getData().get(aCursor));
		else
			return null;
	}

	public void afterLastRecord() {
		cursor = getRowCount();
	}

	public boolean isFirst() {
		return getCursorPos()==0;
	}

	public boolean isBeforeFirst() {
		return getCursorPos()==-1;
	}

	public boolean isLast() {
		return cursor==getRowCount()-1;
	}

	public boolean isAfterLast() {
		return getCursorPos()==getRowCount();
	}

	/**
	 * Prints a tab-separated header of column names and then one line per visible row; an empty
	 * store returns straight after the header, otherwise a footer carries the printed row count.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer("\n");
		List vCols = getColumns().getColumns();
		int len = vCols.size();
		for (int i = 0; i<len; i++) {
			Column column = (Column)vCols.get(i);
			buff = buff.append((new StringBuffer()).append(column.getName()).append("\t").toString());
		}

		DataIF tableData = getData();
		if (tableData.size() == 0) {
			buff = buff.append(messages[4]);
			return buff.toString();
		}
		int i;
		for (i = 0; i < getRowCount(); i++) {
			buff = buff.append("\n");
			ArrayList row = tableData.get(i);
			for (int j = 0; j < len; j++) {
				Object value = row.get(j);
				buff = buff.append(value != null ? (new StringBuffer()).append(value.toString()).append("\t").toString() : messages[5]);
			}
		}
		buff = buff.append((new StringBuffer()).append(messages[7]).append(i).append(messages[6]).toString());
		return buff.toString();
	}

	/**
	 * The columns object can be shared with tables built from getColumns(), such as selectWhere
	 * results, and the store with cloneTableByColumns copies, so this empties those as well.
	 */
	public void clear() {
		columns.clear();
		data.clear();
		clearListeners();
	}

	/**
	 * Column names are upper-cased and each kind comes from the JDBC type. The primitive getters
	 * return 0 for SQL NULL, so wasNull decides whether a value was read, and any missing value
	 * becomes the NullValue marker, never Java null. The store is flushed once after the last row.
	 */
	public void getDataFromDB(ResultSet aResultSet) throws Exception {
		ResultSetMetaData metaData = aResultSet.getMetaData();
		int metaColCount = metaData.getColumnCount();
		for (int i = 1; i <= metaColCount ; i++)
			columns.add(new Column(metaData.getColumnName(i).toUpperCase(),
				Column.getKindFromSQLType(metaData.getColumnType(i))));

		data = createCachedData(0);
		while(aResultSet.next()) {
			ArrayList tmpRow = new ArrayList();
			for (int i = 1; i <= metaColCount; i++)  {
				Column col = columns.get(i-1);
				Object value = null;
				switch (col.getKind()) {
					case 0 :
						value = aResultSet.getString(i);
						break;
					case 2 :
						int iRes = aResultSet.getInt(i);
						if (!aResultSet.wasNull())
							value = new Integer(iRes);
						break;
					case 1 :
						float fRes = aResultSet.getFloat(i);
						if (!aResultSet.wasNull())
							value = new Float(fRes);
						break;
					case 5 :
						double dRes = aResultSet.getDouble(i);
						if (!aResultSet.wasNull())
							value = new Double(dRes);
						break;
					case 4 :
						long lRes = aResultSet.getLong(i);
						if (!aResultSet.wasNull())
							value = new Long(lRes);
						break;
					case 3 :
						// The Timestamp is turned into a java.util.Date, which keeps milliseconds
						// only.
						Timestamp tRes = aResultSet.getTimestamp(i);
						if (!aResultSet.wasNull())
							value = new Date(tRes.getTime());
						break;
					default :
						value = aResultSet.getString(i);
				}
				if (value == null)
					value = NullValue.getNullValue();
				tmpRow.add(value);
			}
			data.add(tmpRow);
		}
		data.flush();
	}

	/**
	 * The statement is always closed, while the result set is closed only when loading succeeds.
	 */
	public void getDataFromDB(Connection aConnection, String aSQL) throws Exception {
		ResultSet res = null;
		Statement statement = aConnection.createStatement();
		try {
			res = statement.executeQuery(aSQL);
			getDataFromDB(res);
			res.close();
		} finally {
			statement.close();
		}
	}

	GroupTable2 groupBy(Columns groupColumns) throws Exception {
		return new GroupTable2(this, groupColumns);
	}

	/**
	 * Returns TRUE for an empty table or no conditions. Otherwise only the first condition is
	 * used: it is evaluated for every row, so aggregates inside it see all rows, and the result
	 * for the last row is returned.
	 */
	Boolean evaluateAggregate(Vector havingConditions)
	throws Exception {

		if (isTableEmpty()) {
			return Boolean.TRUE;
		}
		if (havingConditions == null)
			return Boolean.TRUE;
		if (havingConditions.size() == 0)
			return Boolean.TRUE;
		Condition condition = (Condition)havingConditions.get(0);
		Boolean coRes = new Boolean(false);

		beforeFirst();
		Record coRecord = null;
		while (hasNext()) {
			coRecord = next();
			coRes = condition.matches(this, coRecord);
		}
		condition.prepare();
		return coRes;
	}

	/**
	 * A row counts as matching only when every condition returns a non-null TRUE; evaluation stops
	 * at the first null or false, and a null or empty list matches every row. Each deletion fires
	 * a kind-2 event carrying the removed record, and the store is packed at the end.
	 */
	int deleteWhere(Vector conditions)
	throws Exception {
		if (conditions == null)
			conditions = new Vector();

		int deleted = 0;
		int recNo = 0;
		beforeFirst();
		while (hasNext()) {
			Record coRecord = next();
			Boolean coRes = new Boolean(true);
			for (int i = 0; i < conditions.size(); i++) {
				Condition cond = (Condition)conditions.get(i);
				coRes = cond.matches(this, coRecord);
				if ((coRes == null) || (!coRes.booleanValue()))
					break;
			}
			if ((coRes != null) && coRes.booleanValue()) {
				removeRow(recNo);
				deleted++;
				fireRecordChanged(new RecordEvent(recNo,coRecord,
					2));
			}
			recNo++;
		}
		// Conditions are prepared after the scan only when the catalog is initialized; the same
		// step ends updateWhere and selectWhere.
		if (Catalog.initialized) {
			for (int i = 0; i < conditions.size(); i++) {
				Condition cond = (Condition)conditions.get(i);
				cond.prepare();
			}
		}
		getData().pack();
		return deleted;
	}

	/**
	 * Uses the same matching rule as deleteWhere, and assignments must not be null. The record is
	 * cloned by values before any assignment so the kind-1 event carries both old and new rows.
	 * Assignments run in order on the record being changed, so in SET a=a+1, b=a the column b
	 * receives the new a.
	 */
	int updateWhere(Vector assignments, Vector conditions)
	throws Exception {
		if (conditions == null)
			conditions = new Vector();

		int updated = 0, recNo = 0;
		int assignSize = assignments.size();
		beforeFirst();
		while (hasNext()) {
			Record coRecord = next();
			Record coOldRecord = coRecord.cloneByValues();
			Boolean coRes = new Boolean(true);
			for (int i = 0; i < conditions.size(); i++) {
				Condition cond = (Condition)conditions.get(i);
				coRes = cond.matches(this, coRecord);
				if ((coRes == null) || (!coRes.booleanValue()))
					break;
			}
			if ((coRes != null) && coRes.booleanValue()) {
				for (int i = 0; i < assignSize; i++) {
					UpdateAssignment assignment =
						(UpdateAssignment)assignments.get(i);
					coRecord.setValue(assignment.getColumn(),
						assignment.getExpression().exec(this, coRecord));
				}
				setRecord(recNo, coRecord);
				updated++;
				fireRecordChanged(new RecordEvent(recNo, coOldRecord,
					coRecord, 1));
			}
			recNo++;
		}
		// Writes changed rows to the store and ends the reader left open by the scan.
		getData().flush();
		getData().closeReader();
		if (Catalog.initialized) {
			for (int i = 0; i < conditions.size(); i++) {
				Condition cond = (Condition)conditions.get(i);
				cond.prepare();
			}
		}
		return updated;
	}

	/**
	 * Unlike deleteWhere, conditions must not be null here. The result shares this table's columns
	 * object and gets a store chosen by createData.
	 */
	SQLTable selectWhere(Vector conditions)
	throws Exception {
		SQLTable res = new SQLTable(getColumns(), createData());
		beforeFirst();
		while (hasNext()) {
			Record coRecord = next();
			Boolean coRes = new Boolean(true);
			for (int i = 0; i < conditions.size(); i++) {
				Condition cond = (Condition)conditions.get(i);
				coRes = cond.matches(this, coRecord);
				if ((coRes == null) || (!coRes.booleanValue()))
					break;
			}
			if ((coRes != null) && coRes.booleanValue()) {
				res.appendRecord(coRecord);
			}
		}
		if (Catalog.initialized) {
			for (int i = 0; i < conditions.size(); i++) {
				Condition cond = (Condition)conditions.get(i);
				cond.prepare();
			}
		}
		res.getData().flush();
		return res;
	}

	/**
	 * Output columns are this table's followed by the other table's, and each output row joins a
	 * left row with a right row. A 3-row table crossed with a 4-row table gives 12 rows, and an
	 * empty side gives none.
	 */
	SQLTable crossJoin(SQLTable aSQLTable)
	throws Exception {
		Columns newColumns = (Columns)getColumns().clone();
		newColumns.add(aSQLTable.getColumns());
		SQLTable coRes = new SQLTable(newColumns);

		beforeFirst();
		while (hasNext()) {
			Record coRecord = next();
			ArrayList row = coRecord.getArrayListRow();
			aSQLTable.beforeFirst();
			while (aSQLTable.hasNext()) {
				Record coRecord2 = aSQLTable.next();
				ArrayList row2 = coRecord2.getArrayListRow();
				coRes.getData().add(OtherUtils.createCommonList(row, row2));
			}
		}
		coRes.getData().flush();
		return coRes;
	}

	/**
	 * Column kinds must match pair by pair; t2CommonColumns needs at least as many entries as
	 * commonColumns. Both sides are grouped on their join columns, and matching groups are
	 * cross-joined. A key with a null part never matches. Unmatched left groups are padded with a
	 * NullValue right row for left and full joins. Unmatched right groups get left padding for
	 * right and full joins. With left keys {1,2,null} and right keys {1,3}: inner gives key 1;
	 * left adds 2 and null padded; right adds 3 padded; full gives all four.
	 */
	SQLTable join(SQLTable t2, Columns commonColumns, Columns t2CommonColumns, int aJoinType)
	throws Exception {
		for (int i = 0; i < commonColumns.size(); i++) {
			Column c = commonColumns.get(i);
			if (c.getKind() != t2CommonColumns.get(i).getKind())
				throw new SQLEngineException(messages[1] + c.getFullName()
					+ messages[3] + t2CommonColumns.get(i).getFullName()
					+ messages[2]);
		}
		GroupTable2 thisGroupTable = groupBy(commonColumns);
		GroupTable2 t2GroupTable = t2.groupBy(t2CommonColumns);

		Columns newColumns = (Columns)getColumns().clone();
		newColumns.add(t2.getColumns());
		SQLTable coRes = new SQLTable(newColumns);

		for (int i = 0; i < thisGroupTable.getGroupCount(); i++) {
			Vector key = thisGroupTable.getKey(i);

			boolean hasNull = false;
			for (int j = 0; j < key.size(); j++) {
				if ((key.get(j) == null) || (key.get(j) instanceof NullValue)) {
					hasNull = true;
					break;
				}
			}
			SQLTable theTmpTable;
			if (!hasNull && t2GroupTable.containsGroup(key)) {
				theTmpTable = t2GroupTable.getGroup(key);
			}
			else {
				if ((aJoinType == JoinCondition.INNER_JOIN)||(aJoinType == JoinCondition.RIGHT_OUTER_JOIN))
					continue;
				ArrayList tmpList = new ArrayList();
				for (int k = 0; k < t2.getColumns().size(); k++)
					tmpList.add(NullValue.getNullValue());

				theTmpTable = new SQLTable(t2.getColumns());
				theTmpTable.getData().add(tmpList);
			}
			coRes.copyRowsFrom(thisGroupTable.getGroup(key).crossJoin(theTmpTable));
		}
		int i;
		if ((aJoinType == JoinCondition.RIGHT_OUTER_JOIN)||(aJoinType == JoinCondition.FULL_OUTER_JOIN))
			for (i = 0; i < t2GroupTable.getGroupCount(); i++) {
				Vector key = t2GroupTable.getKey(i);

				boolean hasNull = false;
				for (int j = 0; j < key.size(); j++) {
					if ((key.get(j) == null) || (key.get(j) instanceof NullValue)) {
						hasNull = true;
						break;
					}
				}
				if (hasNull || !thisGroupTable.containsGroup(key)) {
					ArrayList tmpList = new ArrayList();
					for (int k = 0; k < this.getColumns().size(); k++)
						tmpList.add(NullValue.getNullValue());

					SQLTable theTmpTable = new SQLTable(getColumns());
					theTmpTable.getData().add(tmpList);
					coRes.copyRowsFrom(theTmpTable.crossJoin(t2GroupTable.getGroup(key)));
				}
			}
		return coRes;
	}

	/**
	 * A projection holding kind-10 nodes makes the whole select aggregate; one holding only
	 * kind-11 nodes is flat, and having both sorts across projections is rejected. A single
	 * expression containing both counts only as aggregate.
	 */
	SQLTable select(Vector projections)
	throws Exception {
		SQLTable res = null;
		boolean containAggregates = false;
		boolean containFlat = false;
		for (int i = 0; i < projections.size(); i++) {
			Expression expression = (Expression)projections.get(i);
			if (expression.collectNodes(10).size() > 0)
				containAggregates = true;
			else
				if (expression.collectNodes(11).size() > 0)
					containFlat = true;
		}
		if (containAggregates && containFlat)
			throw new SQLEngineException(messages[17]);
		if (containAggregates)
			res = projectAggregates(projections);
		else
			res = projectRows(projections);
		return res;
	}

	/**
	 * The result columns come from a dry run in buildResultColumns, and row values are added in
	 * the same order. A TemplateColumns expression fills its matchedValues during exec and adds
	 * several values; any other expression adds one.
	 */
	SQLTable projectRows(Vector projections)
	throws Exception {
		Columns resColumns = buildResultColumns(getColumns(), projections);
		SQLTable coResult = new SQLTable(resColumns);
		beforeFirst();
		while (hasNext()) {
			ArrayList row = new ArrayList();
			Record coRecord = next();
			for (int i = 0; i < projections.size(); i++) {
				Expression expression = (Expression)projections.get(i);
				Value value = expression.exec(this, coRecord);
				if (expression instanceof TemplateColumns) {
					Vector theTmpVector = ((TemplateColumns)expression).matchedValues;
					for (int k = 0; k < theTmpVector.size(); k++)
						row.add(((Value)theTmpVector.get(k)).getObject());
				}
				else {
					row.add(value.getObject());
				}
			}
			coResult.appendRecord(new Record(resColumns, row));
		}
		if (Catalog.initialized) {
			Expression.resetAllFunc(projections);
		}
		coResult.getData().flush();
		return coResult;
	}

	/**
	 * The first pass evaluates each projection against an empty table and record to learn its
	 * alias, type and class, and then resets the functions. The row pass feeds every record so
	 * aggregate functions accumulate, keeping only the last value per projection. There is always
	 * exactly one result row; with no input rows it holds the dry-run values.
	 */
	SQLTable projectAggregates(Vector projections)
	throws Exception {
		Columns resColumns = new Columns();
		SQLTable coResult = new SQLTable(resColumns);
		Object coObjectRow[] = new Object[projections.size()];

		Record emptyRecord = new Record(getColumns());
		for (int i = 0; i < projections.size(); i++) {
			Expression expression = (Expression)projections.get(i);
			Value value = expression.exec(new SQLTable(getColumns()), emptyRecord);
			coObjectRow[i] = value.getObject();
			int vType = value.getType();
			Column col = new Column(expression.getAlias(), vType);
			col.setColumnClass(value.getValueClass());
			if (expression instanceof ColumnRef)
				col.setSource(((ColumnRef)expression).col.getSource());
			resColumns.add(col);
		}
		Expression.resetAllFunc(projections);

		beforeFirst();
		while (hasNext()) {
			Record coRecord = next();
			for (int i = 0; i < projections.size(); i++) {
				Expression expression = (Expression)projections.get(i);
				Value value = expression.exec(this, coRecord);
				coObjectRow[i] = value.getObject();
			}
		}
		Expression.resetAllFunc(projections);
		coResult.appendRecord(new Record(resColumns, coObjectRow));
		coResult.getData().flush();
		return coResult;
	}

	/**
	 * Rows are keyed by their ArrayList, so duplicates are found by List element equality, and the
	 * first occurrence of each row is kept in scan order. The source store is cleared, so this
	 * table is empty afterwards, and the returned table shares its columns object.
	 */
	SQLTable distinct()
	throws Exception {
		Hashtable ht = new Hashtable();
		Vector v = new Vector();
		DataIF src = getData();
		beforeFirst();
		while (hasNext()) {
			Record coRecord = next();
			if (!ht.containsKey(coRecord.getArrayListRow())) {
				ht.put(coRecord.getArrayListRow(), "");
				v.add(coRecord.getArrayListRow());
			}
		}
		DataIF tmpData = createData();
		for (int i = 0; i < v.size(); i++) {
			tmpData.add((ArrayList)v.get(i));
		}
		src.clear();
		tmpData.flush();
		return new SQLTable(getColumns(), tmpData);
	}

	/**
	 * Adds the list directly, with no column check, type conversion, listener event or flush.
	 */
	public void insertWithoutChecks(ArrayList values) throws Exception {
		getData().add(values);
	}

	void appendRecord(Record aRecord) throws Exception {
		insertWithoutChecks(aRecord.getArrayListRow());
	}

	public void insertWithoutChecks(Object values[]) throws Exception {
		ArrayList rec = new ArrayList();
		for (int i = 0; i < values.length; i++)
			rec.add(values[i]);
		insertWithoutChecks(rec);
	}

	public int insert(Record aRecord) throws Exception {
		return insert(aRecord.getRecordObjects());
	}

	/**
	 * Rejects expressions containing kind-11 nodes, the same kind select treats as flat, because
	 * there is no row to evaluate them against.
	 */
	int insertExpressions(Columns columns, Vector expressions)
	throws Exception {
		for (int i = 0; i < expressions.size(); i++) {
			Expression expression = (Expression)expressions.get(i);
			if (expression.collectNodes(11).size() > 0)
				throw new SQLEngineException(messages[13]);
		}
		Object values[] = evaluateValues(expressions);
		return insert(columns, values);
	}

	/**
	 * Evaluates with no table and an empty record. A null Value becomes Java null, which insert
	 * later stores as NullValue.
	 */
	static Object[] evaluateValues(Vector expressions)
	throws Exception {
		Object coValues[] = new Object[expressions.size()];
		for (int i = 0; i < coValues.length; i++) {
			Value value = ((Expression)expressions.get(i)).exec(null, new Record());
			if (value.isNull())
				coValues[i] = null;
			else
				coValues[i] = value.getObject();
		}
		return coValues;
	}

	/**
	 * Each projection runs once against an empty record of the source columns to learn its result
	 * kind and class; a TemplateColumns expression adds the columns it matched. The functions are
	 * reset afterwards because this dry run may have changed their state.
	 */
	static Columns buildResultColumns(Columns columns, Vector projections)
	throws Exception {
		Columns coColumns = new Columns();
		Record coRec = new Record(columns);
		for (int i = 0; i < projections.size(); i++) {
			Expression expression = (Expression)projections.get(i);
			Value v = expression.exec(new SQLTable(columns), coRec);
			if (expression instanceof TemplateColumns) {
				Vector matchedValues =
					((TemplateColumns)expression).matchedValues;
				Vector matchedColumns =
					((TemplateColumns)expression).matchedColumns;
				for (int k = 0; k < matchedValues.size();
					k++) {
					coColumns.add((Column)matchedColumns.get(k));
				}
			}
			else {
				int newKind = v.getType();
				Column col = new Column(expression.getAlias(), newKind);
				col.setColumnClass(v.getValueClass());
				if (expression instanceof ColumnRef)
					col.setSource(((ColumnRef)expression).col.getSource());
				coColumns.add(col);
			}
		}
		Expression.resetAllFunc(projections);
		return coColumns;
	}

	/**
	 * Builds a full row in this table's column order, so listed columns may come in any order and
	 * unlisted ones get NullValue. With table (A,B,C), cols (C,A) and values (x,y), the row is [y,
	 * NullValue, x]. Object-type columns need a value of the column class or a subclass; other
	 * columns convert to the column kind with the formatter. Each call flushes the store and
	 * returns 1.
	 */
	public int insert(Columns cols, Object values[])
	throws Exception {
		ArrayList coList = new ArrayList();

		Columns coColumns = getColumns();

		if (cols.size() != values.length)
			throw new
				SQLEngineException(messages[12]);

		for (int i = 0; i < cols.size(); i++) {
			Column col = cols.get(i);
			if (coColumns.get(col) == null)
				throw new
					SQLEngineException(messages[9] +
						col.getFullName() +
						messages[8]);
		}

		for (int k = 0; k < coColumns.size(); k++) {
			Column column = coColumns.get(k);
			Object value = NullValue.getNullValue();
			int pos = cols.getColumnPos(column);
			if (pos != -1) {
				if ((values[pos] != null) && !(values[pos] instanceof NullValue)) {

					Object coValue = values[pos];
					Value coRealValue = new Value(coValue);
					int vRealType = coRealValue.getType();
					if (column.isObjectType()) {
						if (!isSubclassOf(coRealValue.getValueClass(), column.getColumnClass()))
							throw new SQLEngineException(messages[11] + coRealValue.getValueClass() +
								messages[10] + column.getColumnClass());
					}
					else
						if (column.getKind() != vRealType)
							coRealValue.convertType(column.getKind(), formatter);
					value = coRealValue.getObject();
				}
			}
			coList.add(value);
		}

		fireRecordChanged(new RecordEvent(-1, new Record(coColumns, coList),
			0));
		getData().add(coList);

		getData().flush();
		return 1;
	}

	int appendTable(SQLTable aAppendingTable)
	throws Exception {
		return insertTable(getColumns(), aAppendingTable);
	}

	public int insert(Object values[]) throws Exception {
		return insert(getColumns(), values);
	}

	/**
	 * Inserts each source row through the checked insert and returns the source's getRowCount, so
	 * a capped source reports its capped count.
	 */
	int insertTable(Columns columns, SQLTable aSourceTable)
	throws Exception {
		aSourceTable.beforeFirst();
		while (aSourceTable.hasNext()) {
			Record coRecord = aSourceTable.next();
			insert(columns, coRecord.getRecordObjects());
		}
		return aSourceTable.getRowCount();
	}

	/**
	 * The columns are copied but the store is shared, so row changes made through either table
	 * appear in both.
	 */
	public SQLTable cloneTableByColumns() {
		Columns coColumns = (Columns)getColumns().clone();
		SQLTable coReturn = new SQLTable(coColumns);
		coReturn.setData(getData());
		coReturn.tableName = tableName;
		coReturn.tableSpace = tableSpace;
		return coReturn;
	}

	/**
	 * Copies the columns and the store; name, table space, formatter, listeners and row caps are
	 * not carried over.
	 */
	public Object clone() {
		DataIF coClonedData = getData().cloneData();
		return new SQLTable((Columns)getColumns().clone(), coClonedData);
	}

	void addCompatibleTable(SQLTable t2)
	throws Exception {
		if (!isTableCompatible(t2))
			throw new SQLEngineException(messages[16]);
		appendTable(t2);
 	}

	/**
	 * Reads the source store directly, so the source's maxRows cap and cursor are ignored.
	 */
	void copyRowsFrom(SQLTable t2)
	throws Exception {
		if (!isTableCompatible(t2))
			throw new SQLEngineException(messages[18]);
		DataIF dstData = getData();
		DataIF srcData = t2.getData();
		srcData.beforeFirst();
		while (srcData.hasNext())
			dstData.add(srcData.next());
		dstData.flush();
	}

	/**
	 * Does nothing for null or empty sort items or an empty store. The comparator records an error
	 * message instead of throwing, and it is checked only after the sorted store has replaced the
	 * current one.
	 */
	public void sort(SortItems sortItems)
	throws Exception {
		if ((sortItems == null)||(sortItems.size()==0)||(getData().size()==0))
			return;
		DataIF coSorted = getData();
		RecordComparator c = new RecordComparator(this, sortItems);
		coSorted = coSorted.sort(c);
		setData(coSorted);
		if (c.errorMessage != null)
			throw new SQLEngineException(messages[0]+c.errorMessage);
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Also sets the alias on the columns object, which may be shared with other tables.
	 */
	void setTableName(String string) {
		tableName = string;
		getColumns().setAlias(string);
	}

	public DateFormatter getFormatter() {
		return formatter;
	}

	public void setDateFormatter(DateFormatter formatter) {
		this.formatter = formatter;
	}

	public void setMaxRowsType(int maxRowsType) {
		this.maxRowsType = maxRowsType;
	}

	/**
	 * The clamp reads the current maxRowsType, so setMaxRowsType must be called first for the 100
	 * percent limit to apply.
	 */
	public void setMaxRows(int maxRows) {
		if(maxRows<0)
			this.maxRows = 0;
		else if (this.maxRowsType == 1 && maxRows>100)
			this.maxRows=100;
		else
			this.maxRows = maxRows;
	}

	public Catalog getTableSpace() {
		return this.tableSpace;
	}

	public void setTableSpace(Catalog tableSpace) {
		this.tableSpace = tableSpace;
	}
}
