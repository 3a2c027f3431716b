/*
 * Keeps one device id string in a hidden ".uuid" file at the root of external storage, written by
 * saveUuid and read back by getUuid.
 */
package com.landerex.xyj.tools;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

    private static File uuidFile() {
        return new File(Environment.getExternalStorageDirectory(), ".uuid");
    }

    public static String getUuid() {
        try (BufferedReader reader = new BufferedReader(new FileReader(uuidFile()))) {
            // Only the first line is returned; an empty file gives null, the same as a missing or
            // unreadable file.
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveUuid(String uuid) {
        // FileWriter truncates the file, so each save replaces the previous id; on failure the
        // error is only printed, and the caller cannot tell that nothing was stored.
        try (FileWriter writer = new FileWriter(uuidFile())) {
            writer.write(uuid);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
