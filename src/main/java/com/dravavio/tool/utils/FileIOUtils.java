package com.dravavio.tool.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes files. */
public final class FileIOUtils {

    private FileIOUtils() {
    }

    /** Writes the bytes over the file, making its parent folders; false when that fails. */
    public static boolean writeFileFromBytesByStream(String filePath, byte[] bytes) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
