package image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.config.PushContext;
import app.util2.Logger2;

/**
 * Loads notification images: remote urls over HTTP, and names or paths ("res/drawable/x.png",
 * "assets/x.png", or a bare drawable name) inside a client app's package. Records the bytes
 * downloaded per url and the keys of remote images that failed, until clearRecords (a url's bytes
 * until takeDownloadedBytes).
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final int TIMEOUT = 15000;

    private final Map<String, Long> downloadFlow = new HashMap<>();
    private final ArrayList<String> remoteErrorList = new ArrayList<>();
    private final Map<String, Bitmap> remoteCache = new HashMap<>();

    private static final class Holder {
        private static final ImageLoader INSTANCE = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return Holder.INSTANCE;
    }

    public Bitmap loadBitmap(String url, String key) {
        return loadRemoteBitmap(url, key);
    }

    public Bitmap loadRemoteBitmap(String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        synchronized (this) {
            if (remoteCache.containsKey(url)) {
                return remoteCache.get(url);
            }
        }
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                byte[] data = readAll(connection.getInputStream());
                synchronized (this) {
                    Long old = downloadFlow.get(url);
                    downloadFlow.put(url, (old == null ? 0L : old) + data.length);
                }
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Exception e) {
            Logger2.warn(TAG, "loadRemoteBitmap error: " + url + " " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        synchronized (this) {
            if (bitmap == null) {
                remoteErrorList.add(key == null ? url : key);
            } else {
                remoteCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    public Bitmap loadLocalBitmap(String pkgName, String name) {
        try {
            Context packageContext = getPackageContext(pkgName);
            if (packageContext == null || TextUtils.isEmpty(name)) {
                return null;
            }
            if (name.startsWith("assets/")) {
                try (InputStream in = packageContext.getAssets().open(name.substring("assets/".length()))) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            int resId = getDrawableId(packageContext.getResources(), pkgName, name);
            return resId == 0 ? null : BitmapFactory.decodeResource(packageContext.getResources(), resId);
        } catch (Exception e) {
            Logger2.warn(TAG, "loadLocalBitmap error: " + pkgName + " " + name + " " + e);
            return null;
        }
    }

    public Icon loadLocalIcon(String pkgName, String name) {
        Context packageContext = getPackageContext(pkgName);
        if (packageContext == null || TextUtils.isEmpty(name)) {
            return null;
        }
        if (name.startsWith("assets/")) {
            Bitmap bitmap = loadLocalBitmap(pkgName, name);
            return bitmap == null ? null : Icon.createWithBitmap(bitmap);
        }
        int resId = getDrawableId(packageContext.getResources(), pkgName, name);
        return resId == 0 ? null : Icon.createWithResource(pkgName, resId);
    }

    public Icon loadResourceIcon(String pkgName, String path) {
        return loadLocalIcon(pkgName, path);
    }

    public Bitmap loadResourceBitmap(Context context, int resId) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (Exception e) {
            Logger2.warn(TAG, "loadResourceBitmap error: " + resId + " " + e);
            return null;
        }
    }

    public synchronized ArrayList<String> getRemoteErrorList() {
        return new ArrayList<>(remoteErrorList);
    }

    public synchronized Map<String, Long> getDownloadFlow() {
        return new HashMap<>(downloadFlow);
    }

    /** Takes the bytes recorded for url out of the records, for the notification that loaded it. */
    synchronized long takeDownloadedBytes(String url) {
        Long size = downloadFlow.remove(url);
        return size == null ? 0L : size;
    }

    public synchronized void clearRecords() {
        downloadFlow.clear();
        remoteErrorList.clear();
    }

    /**
     * Drops the remote bitmaps kept for the message just shown.
     */
    public synchronized void release() {
        remoteCache.clear();
    }

    private static Context getPackageContext(String pkgName) {
        Context context = PushContext.getContext();
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        if (pkgName.equals(context.getPackageName())) {
            return context;
        }
        try {
            return context.createPackageContext(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.warn(TAG, "package not found: " + pkgName);
            return null;
        }
    }

    /**
     * "res/drawable-xhdpi/icon.png" and "icon" both name the drawable "icon".
     */
    private static int getDrawableId(Resources resources, String pkgName, String name) {
        String entry = name.substring(name.lastIndexOf('/') + 1);
        int dot = entry.indexOf('.');
        if (dot > 0) {
            entry = entry.substring(0, dot);
        }
        return resources.getIdentifier(entry, "drawable", pkgName);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
