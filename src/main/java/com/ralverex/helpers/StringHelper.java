/*
 * Reads a whole text file into a String line by line, appending the separator after every line,
 * the last included. Any exception is printed and yields null. The reader is closed in finally
 * either way.
 */
package com.ralverex.helpers;

import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class StringHelper {
    // getting String from a text file
    @Nullable
    public static String readFileToString(File file) {
        String result = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            String line;
            String eol = System.getProperty("line.separator");
            if (eol == null) {
                eol = "/n";
            }
            // readLine strips the original line endings, so every line comes back ending in eol.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(eol);
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
