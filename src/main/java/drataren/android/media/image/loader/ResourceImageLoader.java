/*
 * Decodes a drawable resource into a bitmap at the size the load condition requests. Decoding runs
 * through a static helper on the media thread pool, keyed by resource and size.
 */
package drataren.android.media.image.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

import drataren.android.media.image.decoder.ResourceDecoder;
import drataren.android.media.structure.MediaThreadPool;
import drataren.android.utils.rx.ShareResultCrossSubscribersByDistinctInput;

import rx.Observable;
import rx.Subscriber;

public class ResourceImageLoader extends ImageLoader
{
    private static ShareResultCrossSubscribersByDistinctInput<Bitmap> _shareResultDistinctInput = new ShareResultCrossSubscribersByDistinctInput<>(MediaThreadPool.threadPoolExecutor);
    /**
     * Held weakly so the loader doesn't keep Resources alive.
     */
    private final WeakReference<Resources> _refResources;
    private int _resId;

    public ResourceImageLoader(final Resources resources, final int resId)
    {
        super("RES." + resId);

        _refResources = new WeakReference<>(resources);
        _resId = resId;
    }

    @Override
    protected Observable<Bitmap> load()
    {
        // Id 0 gives an empty stream with no bitmap.
        return _resId == 0 ? Observable.empty() : Observable.create(new Observable.OnSubscribe<Bitmap>()
        {
            @Override
            public void call(final Subscriber<? super Bitmap> subscriber)
            {
                /*cacheKey = old_cacheKey + resolution*/
                final String cacheKey = String.format("%s.%s.%s", ResourceImageLoader.this.cacheKey, condition.width, condition.height);

                // The key includes the size. For id 7 at 200x100 it is RES.7.200.100, so requests
                // for different sizes of one resource stay under separate keys.
                _shareResultDistinctInput.subscribe(cacheKey, new ResourceDecoder(_refResources.get(),
                                _resId,
                                condition.width,
                                condition.height)
                                .rxBitmap,
                        subscriber);
            }
        });
    }
}
