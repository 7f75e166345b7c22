package velvinex.jdbc.csv.store;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.Vector;

import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreRecordIF;
import velvinex.database.StoreRecords;
import velvinex.database.StoreTableWriterIF;
import velvinex.jdbc.csv.schema.CSVColumnDescr;
import velvinex.utils.StringUtils;

/**
 * Implements an CSV table writer.
 */
public class CSVTableWriter implements StoreTableWriterIF {
    private CSVTable table = null;
    private BufferedWriter writer = null;

    private final static String[] messages = new String[]{
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Decodes a message string stored in XOR-encoded form.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        char[] key = new char[] {85, 35, 57, 35, 9};
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    /**
     * Creates an CSV table writer for an existing table or creates the header.
     *
     * @param table The table to write records to.
     * @param headerFields If not null this argument contains the fields of the header to be written.
     * @exception StoreException Thrown if the records of the CSV table could not be accessed.
     */
    public CSVTableWriter(CSVTable table, StoreFieldIF[] headerFields) throws StoreException {
        this.table = table;
        if ((headerFields == null) && !table.database.exists(table.fileName)) {
            throw new StoreException(messages[4] + table.fileName + messages[5]);
        }
        try {
            if (table.encoding != null) {
                this.writer = new BufferedWriter(new OutputStreamWriter(table.database.getFileManager(table.fileName).getOutputStream(headerFields == null), table.encoding));
            } else {
                this.writer = new BufferedWriter(new OutputStreamWriter(table.database.getFileManager(table.fileName).getOutputStream(headerFields == null)));
            }
            if ((headerFields != null) && !table.hasHeader) {
                writeHeader(headerFields);
            }
        } catch (Exception e) {
            try {
                if (writer != null)
                    writer.close();
            } catch (Exception ignore) {
            }
            throw new StoreException(e.getMessage());
        }
    }

    /**
     * The method inserts an array of records into the CSV table. If the header has been appended,
     * but no record has been appended, the line break is appended first.
     *
     * @param records The records to be inserted.
     * @exception StoreException If an error occured during the insertion of the records.
     */
    public void insertRecords(StoreRecordIF[] records) throws StoreException {
        try {
            if (table.database.supportsRandomAccess() && table.checkLineBreak) {
                writer.flush();
                ensureLineBreak();
            }
            for (int i = 0; i < records.length; i++) {
                writeRecord(records[i]);
            }
        } catch (Exception e) {
            throw new StoreException(messages[0] + e.getMessage());
        }
    }

    /**
     * The method ensures that after a header line no data is written directly,
     * but first a linebreak must be written.
     */
    private void ensureLineBreak() throws Exception {
        boolean mustAppendLine = false;
        RandomAccessFile file = table.database.getFileManager(table.fileName).getRandomAccess("r");
        long length = file.length();
        if (length >= table.recordSeparator.length()) {
            for (int i = 0; i < table.recordSeparator.length(); i++) {
                file.seek(length - table.recordSeparator.length() + i);
                if (file.read() != table.recordSeparator.charAt(i)) {
                    mustAppendLine = true;
                    break;
                } else {
                    mustAppendLine = false;
                }
            }
        } else if ((length > 0) && (length < table.recordSeparator.length())) {
            mustAppendLine = true;
        }
        file.close();
        if (mustAppendLine) {
            writer.write(table.recordSeparator);
        }
    }
    
    /**
     * The method writes a header line to the file.
     *
     * @param fields An array of fields describing the header.
     * @exception IOException Thrown if an I/O-error occured.
     */
    private void writeHeader(StoreFieldIF[] fields) throws Exception {
        if (table.fixedWidth) {
            writeFixedHeader(fields);
        } else {
            writeDelimitedHeader(fields);
        }
    }
    
    /**
     * The method writes a record line to the file.
     *
     * @param record The record to write.
     * @exception IOException Thrown if an I/O-error occured.
     */
    private void writeRecord(StoreRecordIF record) throws Exception {
        if (table.fixedWidth) {
            writeFixedRecord(record);
        } else {
            writeDelimitedRecord(record);
        }
    }

    /**
     * The method writes a delimited header to the file.
     *
     * @param fields The header fields.
     * @exception IOException Thrown if an I/O-error occured.
     */
    private void writeDelimitedHeader(StoreFieldIF[] fields) throws Exception {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            if (name.indexOf("") >= 0) {
                name = "" + StringUtils.duplicateBecommas2(name) + "";
            }
            b.append(name);
            if (i < fields.length - 1) {
                b.append(table.fieldDelimiter);
            }
        }
        this.writer.write(b.toString() + table.recordSeparator);
    }

    /**
     * The method writes a fixed header to the file.
     *
     * @param fields The header fields.
     * @exception IOException Thrown if an I/O-error occured.
     */
    private void writeFixedHeader(StoreFieldIF[] fields) throws Exception {
        Vector describedColumns = table.schema.getDescribedColumns();
        String result = "";
        for (int i = 0; i < describedColumns.size(); i++) {
            CSVColumnDescr c = ((CSVColumnDescr)describedColumns.get(i));
            int beginPos = c.getBeginPos();
            int endPos = c.getEndPos();
            String name = c.getName();
            int pos = c.getPos();
            if (name == null) {	
                name = fields[pos-1].getName();
            }
            result = StringUtils.replace(result, beginPos-1, endPos-1, name, table.padding);
        }
        this.writer.write(result+table.recordSeparator);
    }

    /**
     * The method writes a delimited records to the file.
     *
     * @param record The record to write.
     * @exception IOException Thrown if an I/O-error occured.
     */
    private void writeDelimitedRecord(StoreRecordIF record) throws Exception {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < record.getSize(); i++) {
            b.append(table.formatValue(record.getFields()[i], record.getObject(i), table.quoting, table.quote));
            if (i < record.getSize()-1) {
                b.append(table.fieldDelimiter);
            }
        }
        this.writer.write(b.toString()+table.recordSeparator);
    }
    
    /**
     * The method writes a fixed record line to the file.
     *
     * @param record The record to write.
     * @exception IOException Thrown if an I/O-error occured.
     */
    private void writeFixedRecord(StoreRecordIF record) throws Exception {
        Vector describedColumns = table.schema.getDescribedColumns();
        String result = "";
        for (int i = 0; i < describedColumns.size(); i++) {
            CSVColumnDescr c = ((CSVColumnDescr)describedColumns.get(i));
            int beginPos = c.getBeginPos();
            int endPos = c.getEndPos();
            String value = table.formatValue(record.getFields()[i], record.getObject(i), false, "");
            if (value.length() > endPos-beginPos+1) {
                throw new StoreException(messages[3]+value+"");
            }
            result = StringUtils.replace(result, beginPos-1, endPos-1, value, table.padding);
        }
        this.writer.write(result+table.recordSeparator);
    }

    /**
     * Update operation of the CSV table writer is not supported.
     */
    public void updateRecords(StoreRecordIF[] records) throws StoreException {
        throw new UnsupportedOperationException(messages[1]);
    }

    /**
     * Delete operation of the CSV table writer is not supported.
     */
    public void deleteRecords(StoreRecordIF[] records) throws StoreException {
        throw new UnsupportedOperationException(messages[2]);
    }

    /**
     * The method inserts a set of records into the CSV table. If the header has been appended,
     * but no record has been appended, the line break is appended first.
     *
     * @param records The records to be inserted.
     * @exception StoreException If an error occured during the insertion of the records.
     */
    public void insertRecords(StoreRecords records) throws StoreException {
        try {
            if (table.database.supportsRandomAccess() && table.checkLineBreak) {
                writer.flush();
                ensureLineBreak();
            }
            records.beforeFirst();
            while (records.hasNext()) {
                StoreRecordIF record = records.nextRecord();
                writeRecord(record);
            }
        } catch (Exception e) {
            throw new StoreException(messages[0] + e.getMessage());
        }
    }

    /**
     * Update operation of the CSV table writer is not supported.
     */
    public void updateRecords(StoreRecords records) throws StoreException {
        throw new UnsupportedOperationException(messages[1]);
    }

    /**
     * Delete operation of the CSV table writer is not supported.
     */
    public void deleteRecords(StoreRecords records) throws StoreException {
        throw new UnsupportedOperationException(messages[2]);
    }

    /**
     * This method closes the CSV table writer.
     *
     * @exception StoreException Thrown if the writer could not be closed.
     */
    public void close() throws StoreException {
        try {
            this.writer.close();
            table.database.flush();
        } catch (Exception e) {
            throw new StoreException(e.getMessage());
        }
    }

}
