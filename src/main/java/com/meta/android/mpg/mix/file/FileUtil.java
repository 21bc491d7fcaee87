/*
 * File helpers that prepare an output file and delete a file.
 */
package com.meta.android.mpg.mix.file;

import java.io.File;
import java.io.IOException;

public final class FileUtil {
    private FileUtil() {
    }

    /**
     * Makes the file's folder and the file itself when missing; true when it can then be written.
     */
    public static boolean prepareWrite(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            // createNewFile returns false for a file that already exists; that result is ignored,
            // and the checks below decide.
            file.createNewFile();
        } catch (IOException e) {
            return false;
        }
        return file.isFile() && file.canWrite();
    }

    public static boolean delete(File file) {
        // Null counts as failure, while a file that is already gone counts as deleted.
        return file != null && (!file.exists() || file.delete());
    }
}
