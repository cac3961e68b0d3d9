package com.vivo.modelsdk.common.utils;

import android.content.Context;

/**
 * At least 100 MB free where the app keeps its files.
 */
public final class StorageUtils {
    public static boolean hasEnoughSpace(Context context) {
        return context.getFilesDir().getUsableSpace() >= 100L * 1024 * 1024;
    }
}
