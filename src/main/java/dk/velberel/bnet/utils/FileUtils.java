package dk.velberel.bnet.utils;

import java.io.File;

public class FileUtils {

    /**
     * @return whether the file existed and was deleted
     */
    public static boolean deleteFile(File file) {
        // A missing file gives false without trying to delete it. A directory is deleted only when
        // empty.
        return file.exists() && file.delete();
    }
}
