package velvinex.jdbc.csv.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

/**
 * The folder that holds the table files of a connection.
 */
public class CSVFolder {

    private final File dir;

    public CSVFolder(String path) {
        this.dir = new File(path);
    }

    /**
     * @return true if the folder holds a file of that name
     */
    public boolean exists(String fileName) {
        return new File(dir, fileName).isFile();
    }

    /**
     * Finds a file of the folder by name without regard to case, the exact name first.
     *
     * @return the file's name as it is in the folder, or null if there is none
     */
    public String findFileName(String fileName) {
        if (exists(fileName))
            return fileName;
        String[] names = dir.list();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(fileName) && exists(names[i]))
                    return names[i];
            }
        }
        return null;
    }

    /**
     * @return the folder's path, ending with the name separator
     */
    public String getPath() {
        String path = dir.getPath();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * A folder is read-only when it may not be written, or when its POSIX permissions give it
     * no write bit at all (the super-user may write any folder).
     */
    public boolean isReadOnly() {
        if (!dir.canWrite())
            return true;
        try {
            Set perms = Files.getPosixFilePermissions(dir.toPath());
            return !perms.contains(PosixFilePermission.OWNER_WRITE)
                    && !perms.contains(PosixFilePermission.GROUP_WRITE)
                    && !perms.contains(PosixFilePermission.OTHERS_WRITE);
        } catch (UnsupportedOperationException e) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    public boolean supportsRandomAccess() {
        return true;
    }

    /**
     * Does nothing: the files are written straight to the folder.
     */
    public void flush() {
    }

    public FileManager getFileManager(String fileName) {
        return new FileManager(new File(dir, fileName));
    }

    /**
     * Opens the streams of one file of the folder.
     */
    public static class FileManager {

        private final File file;

        FileManager(File file) {
            this.file = file;
        }

        public InputStream getInputStream() throws FileNotFoundException {
            return new FileInputStream(file);
        }

        /**
         * @param append true to write after the file's content, false to write the file anew
         */
        public OutputStream getOutputStream(boolean append) throws FileNotFoundException {
            return new FileOutputStream(file, append);
        }

        public RandomAccessFile getRandomAccess(String mode) throws FileNotFoundException {
            return new RandomAccessFile(file, mode);
        }

        /**
         * @return true if the file was deleted
         */
        public boolean delete() {
            return file.delete();
        }
    }
}
