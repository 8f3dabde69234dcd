/*
 * Copies an input stream into a file through an 8 KB buffer. It returns true on success and false
 * after printing any IOException. Both streams are closed in finally whatever the outcome, so the
 * caller hands over ownership of source.
 */
package com.ixdemex.shangtaojin.common.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileStreamUtils {

    public static boolean writeStreamToFile(File destination, InputStream source) {
        OutputStream outputStream = null;
        try {
            // Opening the FileOutputStream creates or truncates destination. If that throws, the
            // catch runs with outputStream still null, and finally closes only source.
            outputStream = new BufferedOutputStream(new FileOutputStream(
                    destination));
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at end of stream, and each pass writes exactly the len bytes
            // just read.
            while ((len = source.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                source.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
