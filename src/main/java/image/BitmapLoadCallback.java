package image;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Receives the bitmaps a BitmapLoadTask fetched, keyed as BitmapLoadTask describes, with the bytes
 * downloaded and the first url fetched (for flow statistics).
 */
public interface BitmapLoadCallback {

    void onBitmapLoaded(Map<Integer, Bitmap> bitmapMap, long imageSize, String imageUrl);
}
