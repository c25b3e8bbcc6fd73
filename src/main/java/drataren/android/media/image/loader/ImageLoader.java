/*
 * Base for bitmap loaders that share one static memory cache across all instances. A load waits
 * for a first size from hasSize and uses a cached bitmap if it is large enough for that size. New
 * bitmaps are stored only when they are larger than the cached one.
 */
package drataren.android.media.image.loader;

import android.graphics.Bitmap;

import drataren.android.media.MediaLoader;
import drataren.android.media.structure.ImageCache;
import drataren.android.media.structure.MemoryCache;
import drataren.android.media.structure.Size;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public abstract class ImageLoader extends MediaLoader<Bitmap, Size>
{
    public static MemoryCache<Bitmap> memoryCache = new ImageCache();

    public boolean forceReload,
            notUseMemoryCache;
    public BehaviorSubject<Size> hasSize;

    public ImageLoader(final String cacheKey)
    {
        super(cacheKey);
    }

    public void expectedSize(final int width, final int height)
    {
        hasSize = BehaviorSubject.create();
        hasSize.onNext(new Size(width, height));
    }

    @Override
    protected Observable<Size> resolveCondition()
    {
        if (hasSize == null)
        {
            hasSize = BehaviorSubject.create();
            hasSize.onNext(Size.empty);
        }

        // Waits for the first size. A BehaviorSubject replays its latest value, so a size sent
        // before subscribing still counts.
        return hasSize.first();
    }

    @Override
    protected synchronized Bitmap getFromCache()
    {
        return forceReload ? null : memoryCache.get(cacheKey);
    }

    @Override
    protected boolean onCacheHit(final Bitmap bitmap)
    {
        // A cached bitmap is accepted when it is at least 75% of the requested size on both sides.
        // For 400x300 that means width 300 or more and height 225 or more.
        return !forceReload && (condition.width * 0.75 <= bitmap.getWidth() && condition.height * 0.75 <= bitmap.getHeight());
    }

    @Override
    protected synchronized void putToCache(final Bitmap bitmap)
    {
        if (bitmap != null && !notUseMemoryCache)
        {
            // The cache is static, while the method lock covers only this instance, so the class
            // lock keeps the check and the put atomic across all loaders.
            synchronized (ImageLoader.class)
            {
                final Bitmap oldBitmap = memoryCache.get(cacheKey);
                // Keeps the bigger bitmap by pixel count. A 100x100 entry (10000 pixels) is
                // replaced by a 200x150 one (30000), never by a smaller one.
                if (oldBitmap == null || (oldBitmap.getWidth() * oldBitmap.getHeight() < bitmap.getWidth() * bitmap.getHeight()))
                    memoryCache.put(cacheKey, bitmap);
            }
        }
    }
}
