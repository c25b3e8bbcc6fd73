/*
 * Holds one process-wide in-memory LRU cache of loaded images, keyed by strings, whose entries are
 * bitmaps or GIF files weighed in kilobytes.
 */
package drataren.workmates.shared.utilities.Image;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.io.File;

public class ImageCache {

    public static ImageCache instance = new ImageCache();

    private ImageCache() {
    }

    public Object get(String key) {
        return _memoryCache.get(key);
    }

    public Object remove(String key) {
        return _memoryCache.remove(key);
    }

    public void put(String key, Object obj) {
        _memoryCache.put(key, obj);
    }

    /**
     * Capacity is in KB: with a 256 MB heap limit, 262144 KB / 16 gives 16384 KB.
     */
    private final LruCache<String, Object> _memoryCache =
            new LruCache<String, Object>(
                    (int) (Runtime.getRuntime().maxMemory() / 1024) / 16 /* 1/16 of max app memory, in KB */) {
                @Override
                protected void entryRemoved(boolean evicted, String key,
                                            Object oldValue, Object newValue) {
                    //NOP
                }

                @Override
                protected int sizeOf(String key, Object value) {
                    // A bitmap counts as its pixel bytes in KB, so one under 1 KB weighs 0.
                    if (value instanceof Bitmap) {
                        return ((Bitmap) value).getByteCount() / 1024;
                    }

                    if (value instanceof File) {
                        return Integer.parseInt(String.valueOf(((File) value).length() / 1024));
                    }

                    // Other values fall back to LruCache's default weight of one unit.
                    return super.sizeOf(key, value);
                }
            };
}
