package drataren.android.media.structure;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps kept in memory up to an eighth of the heap, least recently used dropped first.
 */
public class ImageCache implements MemoryCache<Bitmap> {
    private final LruCache<String, Bitmap> _cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    @Override
    public Bitmap get(String key) {
        return key == null ? null : _cache.get(key);
    }

    @Override
    public void put(String key, Bitmap value) {
        if (key != null && value != null) _cache.put(key, value);
    }
}
