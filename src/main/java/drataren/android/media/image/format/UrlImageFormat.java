/*
 * Format for loading an image from a URL. It takes its options and view from an ImageFormat, adds
 * the URL, a connection hook and a disk-cache flag, and hands them to a new URL loader.
 */
package drataren.android.media.image.format;

import java.net.URLConnection;

import drataren.android.media.image.loader.ImageLoader;
import drataren.android.media.image.loader.UrlImageLoader;

import rx.functions.Action1;

public class UrlImageFormat extends ImageFormatCore<UrlImageFormat>
{
    protected boolean notUseDiskCache;
    protected String url;
    protected Action1<URLConnection> initConnection;

    protected UrlImageFormat(final ImageFormat context)
    {
        super(null);
        context.copyTo(this);
    }

    public UrlImageFormat url(final String url)
    {
        this.url = url;
        return this;
    }

    public UrlImageFormat initConnection(final Action1<URLConnection> initConnection)
    {
        this.initConnection = initConnection;
        return this;
    }

    /*
    * Don't keep the downloaded file in the disk cache
    * */
    public UrlImageFormat notUseDiskCache()
    {
        this.notUseDiskCache = true;
        return this;
    }

    @Override
    protected ImageLoader onCreateLoader()
    {
        // Only the URL-specific settings are set here. The cache flags and expected size are added
        // afterwards by _buildImageLoader.
        final UrlImageLoader loader = new UrlImageLoader(url);
                loader.initConnection(initConnection);
                loader.notUseDiskCache = notUseDiskCache;

        return loader;
    }
}
