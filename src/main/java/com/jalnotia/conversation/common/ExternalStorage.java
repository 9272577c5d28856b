package com.jalnotia.conversation.common;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * The external storage roots, read by UtilStorage below KitKat where
 * Context.getExternalFilesDirs does not exist.
 */
public class ExternalStorage {
    public static File[] getExternalFilesDirs() {
        ArrayList<File> dirs = new ArrayList<File>();
        dirs.add(Environment.getExternalStorageDirectory());
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            for (String path : secondary.split(File.pathSeparator)) {
                dirs.add(new File(path));
            }
        }
        return dirs.toArray(new File[0]);
    }
}
