/*
 * Deletes regular files in the FileStorage download directory whose last-modified time is older
 * than a given age, and logs whether each deletion succeeded or failed;
 * ModelUpgradeHelper.deleteExpiredTempFile runs it on its own thread.
 */
package com.vivo.modelsdk;

import android.util.Log;

import com.vivo.modelsdk.common.core.FileStorage;

import java.io.File;
import java.util.concurrent.TimeUnit;

final class ExpiredTempFileCleaner implements Runnable {

    final ModelUpgradeHelper helper;
    final TimeUnit unit;
    final long maxAge;

    ExpiredTempFileCleaner(ModelUpgradeHelper helper, TimeUnit unit, long maxAge) {
        super();
        this.helper = helper;
        this.unit = unit;
        this.maxAge = maxAge;
    }

    @Override
    public final void run() {
        // The age is converted to milliseconds once, so 2 with TimeUnit.HOURS becomes 7,200,000
        // ms.
        long maxAgeMillis = this.unit.toMillis(this.maxAge);
        File[] files = null;
        File dir;
        // Nothing happens when the directory is missing, is not a directory, or cannot be listed,
        // in which case listFiles returns null.
        if ((dir = new File(FileStorage.getInstance().getDownloadDir())).exists() && dir.isDirectory() && (files = dir.listFiles()) != null) {

            for (File file : files) {
                // Subdirectories are skipped, and the cutoff is recomputed from the clock for each
                // file; the strict less-than keeps a file that sits exactly at the cutoff.
                if (file.isFile() && file.lastModified() < System.currentTimeMillis() - maxAgeMillis) {
                    if (file.delete()) {
                        Log.d("ModelUpgradeHelper", "delete expired temp file success," + file.getAbsolutePath());
                    } else {
                        Log.d("ModelUpgradeHelper", "delete expired temp file fail,：" + file.getAbsolutePath());
                    }
                }
            }

        }
    }
}
