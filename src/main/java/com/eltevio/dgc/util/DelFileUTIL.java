/*
 * Deletes a file or a whole folder tree, children first, since a folder must be empty before it
 * can be deleted.
 */
package com.eltevio.dgc.util;

import java.io.File;

public class DelFileUTIL {

    /** Deletes the folder with everything in it. */
    public static void delFolder(String folderPath) {
        delete(new File(folderPath));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file.
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
