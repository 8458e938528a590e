package com.peldara.launcher.Utils;

import java.io.File;

/**
 * Empties the launcher's cache folder. A missing folder is left as it is.
 */
public class CleanCache {

    private String path = "/data/data/com.peldara.launcher/cache";

    public void run() {
        deleteContents(new File(path));
    }

    private void deleteContents(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }
}
