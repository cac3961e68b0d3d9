package com.vivo.modelsdk.common.core;

import android.content.Context;

import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.io.File;
import java.io.IOException;

/**
 * Where models are kept: one root folder (by default "models" in the app's files folder) holds the
 * downloads, their "_temp" parts and the unzipped model folders.
 */
public final class FileStorage {
    private static final FileStorage INSTANCE = new FileStorage();
    private String downloadPath;

    public static FileStorage getInstance() {
        return INSTANCE;
    }

    public void setDownloadPath(String path) {
        this.downloadPath = path;
    }

    public String getDownloadDir() {
        if (downloadPath == null) {
            // Before the SDK has a context there is no folder yet: "" names none.
            Context context = ModelSdkConfig.getInstance().getContext();
            return context == null ? "" : new File(context.getFilesDir(), "models").getAbsolutePath();
        }
        return downloadPath;
    }

    /**
     * The download folder with a trailing separator.
     */
    public String getRootPath() {
        String dir = getDownloadDir();
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    public File getFile(String name) {
        return new File(getRootPath() + name);
    }

    public void clearDir(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearDir(file.getAbsolutePath());
                }
                file.delete();
            }
        }
        dir.delete();
    }

    public void createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        file.createNewFile();
    }

    public static boolean isZipFileExists(ModelUpdateInfo info) {
        return INSTANCE.getFile(info.filename).isFile();
    }

    public static boolean isModelDirExists(ModelUpdateInfo info) {
        return INSTANCE.getFile(info.filename.replace(".zip", "")).isDirectory();
    }
}
