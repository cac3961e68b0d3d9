package util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.util2.Logger2;

/**
 * Reads a text file shipped in this APK's assets.
 */
public class AssetUtils {

    /**
     * Returns the file as UTF-8 text, or null when the context is null or the file cannot be read.
     */
    public static String readAssetFile(Context context, String name) {
        if (context == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(name);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger2.warn("AssetUtils", "readAssetFile error: " + name + " " + e);
            return null;
        }
    }
}
