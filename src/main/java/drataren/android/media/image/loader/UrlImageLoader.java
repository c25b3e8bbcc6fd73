/*
 * Loads a bitmap from a URL through a disk cache: the file is taken from disk or downloaded, then
 * decoded at the requested size. File fetches pass through a static helper keyed by cacheKey on
 * the media thread pool. The disk cache is static, so every instance shares it. The base class's
 * memory caching applies to the decoded bitmap.
 */
package drataren.android.media.image.loader;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import drataren.android.media.Config;
import drataren.android.media.image.decoder.FileDecoder;
import drataren.android.media.structure.DiskCache;
import drataren.android.media.structure.MediaThreadPool;
import drataren.android.utils.rx.ShareResultCrossSubscribersByDistinctInput;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class UrlImageLoader extends ImageLoader
{
    private static ShareResultCrossSubscribersByDistinctInput<File> _shareResultDistinctInput = new ShareResultCrossSubscribersByDistinctInput<>(MediaThreadPool.threadPoolExecutor);
    /**
     * Shared by all URL loaders; setDiskCache swaps it for all of them.
     */
    private static DiskCache _diskCache;

    public final String url;
    public boolean notUseDiskCache;
    public Action1<URLConnection> initConnection;

    static
    {
        if (_diskCache == null)
            _diskCache = new DiskCache(Config.diskStorageDirectory);
    }

    public UrlImageLoader(final String url)
    {
        // The key uses the URL's string hash, so the same URL always maps to the same key, and a
        // null URL gives URL.0.
        super("URL." + (url == null ? 0 : url.hashCode()));
        this.url = url;
    }

    public UrlImageLoader initConnection(final Action1<URLConnection> initConnection)
    {
        this.initConnection = initConnection;
        return this;
    }

    /*
    * Replaces the disk cache used by all url loaders
    * */
    public static void setDiskCache(final DiskCache diskCache)
    {
        // Later disk lookups, downloads and removals by every URL loader use the new cache.
        _diskCache = diskCache;
    }

    @Override
    protected Observable<Bitmap> load()
    {
        /*will go to internet if file is not exist*/
        final Observable fileLoad = Observable
                .create(new Observable.OnSubscribe<File>()
                {
                    @Override
                    public void call(final Subscriber<? super File> subscriber)
                    {
                        try
                        {
                            // forceReload skips the disk copy as well as memory, so the file is
                            // downloaded again.
                            File file = forceReload ? null : _diskCache.get(cacheKey);

                            // Skips the download when the subscriber has already gone, so no
                            // network work is done for a result nobody will receive.
                            if (file == null)
                                file = subscriber.isUnsubscribed() ? null : download();

                            if (!subscriber.isUnsubscribed())
                                subscriber.onNext(file);
                        } catch (Throwable throwable)
                        {
                            // Errors from the cache or the network reach the subscriber instead of
                            // escaping the worker thread.
                            subscriber.onError(throwable);
                        }
                    }
                });


        // A null URL yields an empty stream, so nothing is fetched.
        return url == null ? Observable.empty() : Observable

                /*downloadFile*/
                .create(new Observable.OnSubscribe<File>()
                {
                    @Override
                    public void call(final Subscriber<? super File> subscriber)
                    {
                        // Hands the key, the file observable and this subscriber to the shared
                        // helper.
                        _shareResultDistinctInput.subscribe(cacheKey, fileLoad, subscriber);
                    }
                })

                /*decodeToBitmap*/
                .flatMap(new Func1<File, Observable<Bitmap>>()
                {
                    @Override
                    public Observable<Bitmap> call(final File file)
                    {

                        // Decodes the file at the condition's size, so one cached file can serve
                        // several target sizes.
                        return file == null ? null
                                : new FileDecoder(file.getPath(),
                                condition.width,
                                condition.height)

                                .rxBitmap;
                    }
                });
    }

    @Override
    protected synchronized void putToCache(final Bitmap bitmap)
    {
        super.putToCache(bitmap);
        // With notUseDiskCache, the file is removed right after the bitmap is cached in memory, so
        // the download is not kept on disk.
        if (notUseDiskCache)
            _diskCache.remove(cacheKey);
    }

    /**
     * Streams the URL's content into the disk cache under cacheKey and returns the file the cache
     * gives back.
     */
    protected File download() throws Throwable
    {
        URLConnection urlConnection = null;
        InputStream inputStream = null;

        try
        {
            urlConnection = createConnection();
            // The hook runs before getInputStream opens the connection, so headers and timeouts
            // set there apply to the request.
            if(initConnection != null)
                initConnection.call(urlConnection);

            return _diskCache.put(
                    cacheKey,
                    inputStream = urlConnection.getInputStream());
        } finally
        {
            /*closeInputStream*/
            if (inputStream != null)
            {
                try
                {
                    // Close errors are ignored so they don't replace the download's result or
                    // exception.
                    inputStream.close();
                } catch (IOException e)
                {
                }
            }

            /*disconnect*/
            if (urlConnection instanceof HttpURLConnection)
                ((HttpURLConnection) urlConnection).disconnect();
        }
    }

    protected URLConnection createConnection() throws IOException
    {
        // Opens a connection for the URL; subclasses can override this to supply their own
        // connection.
        return new URL(url).openConnection();
    }
}
