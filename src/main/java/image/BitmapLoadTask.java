package image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the images of one notification. The urls come in a fixed order: icon, cover, pure
 * picture, middle picture. The result map holds key 0 for the icon, key 1 for the big picture (the
 * cover, or the pure picture when there is no cover) and key 3 for the middle picture. An image that
 * cannot load is left out of the map.
 */
public class BitmapLoadTask extends AsyncTask<String, Void, Map<Integer, Bitmap>> {
    private final BitmapLoadCallback callback;
    private long imageSize;
    private String imageUrl;

    public BitmapLoadTask(BitmapLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Map<Integer, Bitmap> doInBackground(String... urls) {
        Map<Integer, Bitmap> bitmaps = new HashMap<>();
        load(bitmaps, 0, urls, 0);
        if (!load(bitmaps, 1, urls, 1)) {
            load(bitmaps, 1, urls, 2);
        }
        load(bitmaps, 3, urls, 3);
        return bitmaps;
    }

    private boolean load(Map<Integer, Bitmap> bitmaps, int key, String[] urls, int index) {
        if (urls == null || index >= urls.length || TextUtils.isEmpty(urls[index])) {
            return false;
        }
        ImageLoader loader = ImageLoader.getInstance();
        Bitmap bitmap = loader.loadRemoteBitmap(urls[index], String.valueOf(key));
        // taken out, so a later live notification does not count these bytes again
        long size = loader.takeDownloadedBytes(urls[index]);
        if (size > 0) {
            imageSize += size;
            if (imageUrl == null) {
                imageUrl = urls[index];
            }
        }
        if (bitmap == null) {
            return false;
        }
        bitmaps.put(key, bitmap);
        return true;
    }

    @Override
    protected void onPostExecute(Map<Integer, Bitmap> bitmaps) {
        if (callback != null) {
            callback.onBitmapLoaded(bitmaps, imageSize, imageUrl);
        }
    }
}
