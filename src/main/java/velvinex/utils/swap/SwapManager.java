package velvinex.utils.swap;

/**
 * The settings of the data kept on disk: where temp files go and how external sorts run.
 */
public class SwapManager {

    /**
     * The folder of the temp files: the JVM's temp folder.
     */
    public static final String DEFAULT_TEMP_PATH = System.getProperty("java.io.tmpdir");

    /**
     * How many rows an external sort orders in memory at a time.
     */
    public static int sortRecordsBuffer = 5000;

    /**
     * How many sorted runs an external sort merges at a time.
     */
    public static int sortNumberOfFiles = 5;
}
