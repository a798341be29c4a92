/*
 * Helpers that read a whole stream as text and write a byte array to a file.
 */
package eu.oblalix.toolkit.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class FileUtils {
    public static String readStream(InputStream stream) {
        Scanner scanner = new Scanner(stream);
        // The \A pattern matches only at input start, so next() returns the whole stream; empty
        // input gives an empty string.
        scanner.useDelimiter("\\A");
        String result = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return result;
    }

    public static boolean writeBytes(byte[] bytes, File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);

            try {
                fos.write(bytes);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            file.delete();
            return false;
        }

        return true;
    }
}
