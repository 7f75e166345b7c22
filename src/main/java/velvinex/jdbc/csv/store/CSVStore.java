package velvinex.jdbc.csv.store;

import java.util.Properties;

import velvinex.database.StoreException;
import velvinex.database.StoreFieldIF;
import velvinex.database.StoreTableWriterIF;
import velvinex.jdbc.csv.CsvDriver;
import velvinex.utils.DateFormatter;

/**
 * The table files of a connection's folder: a table's file is its name plus the extension
 * setting, matched without regard to case.
 */
public class CSVStore {

    public CSVFolder csvDir;
    public int maxStringSize;
    public boolean readOnlySubMode;
    public DateFormatter dateFormat;

    private final Properties props;
    private final String extension;

    /**
     * @param path the folder of the table files
     * @param props the connection's properties
     */
    public CSVStore(String path, Properties props) {
        this.props = props == null ? new Properties() : props;
        csvDir = new CSVFolder(path);
        extension = this.props.getProperty(CsvDriver.FILE_EXTENSION, CsvDriver.DEFAULT_EXTENSION);
        String size = this.props.getProperty(CsvDriver.MAX_SWAP_STRING_SIZE);
        maxStringSize = size == null ? CsvDriver.DEFAULT_MAX_SWAP_STRING_SIZE : Integer.parseInt(size.trim());
        readOnlySubMode = CSVTable.getFlag(this.props, CsvDriver.READ_ONLY_SUB_MODE, CsvDriver.DEFAULT_READ_ONLY_SUB_MODE);
        dateFormat = new DateFormatter(this.props.getProperty(CsvDriver.DATE_FORMAT, CsvDriver.DEFAULT_DATE_FORMAT));
    }

    /**
     * @return the table of that name, its file matched without regard to case; if there is no
     * such file, the file of the name as given
     */
    public CSVTable getStoreTable(String tableName) {
        return getStoreTable(tableName, props);
    }

    private CSVTable getStoreTable(String tableName, Properties tableProps) {
        String fileName = csvDir.findFileName(tableName + extension);
        if (fileName == null)
            fileName = tableName + extension;
        return new CSVTable(csvDir, findTableName(tableName), fileName, tableProps);
    }

    /**
     * @return the table name of the existing file matched without regard to case, else the name
     */
    public String findTableName(String name) {
        String fileName = csvDir.findFileName(name + extension);
        return fileName == null ? name : fileName.substring(0, fileName.length() - extension.length());
    }

    /**
     * Writes the file of a new table with its header line.
     *
     * @param props settings of the table that replace the connection's
     * @exception StoreException Thrown if the table's file exists or can not be written.
     */
    public void createStoreTable(String name, StoreFieldIF[] fields, Properties props) throws StoreException {
        Properties tableProps = new Properties();
        tableProps.putAll(this.props);
        if (props != null)
            tableProps.putAll(props);
        CSVTable table = getStoreTable(name, tableProps);
        if (csvDir.exists(table.fileName))
            throw new StoreException("Table " + name + " exists in " + csvDir.getPath());
        StoreTableWriterIF writer = table.getWriter(fields);
        writer.close();
    }

    /**
     * Deletes the file of a table.
     *
     * @exception StoreException Thrown if the table's file does not exist or can not be deleted.
     */
    public void deleteStoreTable(String name) throws StoreException {
        CSVTable table = getStoreTable(name);
        if (!csvDir.exists(table.fileName))
            throw new StoreException("Table " + name + " not found in " + csvDir.getPath());
        if (!csvDir.getFileManager(table.fileName).delete())
            throw new StoreException("Can't delete " + csvDir.getPath() + table.fileName);
    }
}
