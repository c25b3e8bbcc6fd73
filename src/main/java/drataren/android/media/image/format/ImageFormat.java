package drataren.android.media.image.format;

import android.widget.ImageView;

import drataren.android.media.image.loader.ImageLoader;

/**
 * Sources are chosen by switching to UrlImageFormat or ResourceImageFormat, which copy every
 * setting made on this format before the switch.
 */
public class ImageFormat extends ImageFormatCore<ImageFormat>
{
    protected ImageFormat(final ImageView imageView)
    {
        super(imageView);
    }

    /**
     * Create ImageFormat bound to the given view
     * */
    public static ImageFormat create(final ImageView imageView)
    {
        return new ImageFormat(imageView);
    }

    /**
     * Use imageURL as the source to load the image
     * */
    public UrlImageFormat imageUrl(final String url)
    {
        return new UrlImageFormat(this)
                .url(url);
    }

    /**
     * Use a drawable resource as the source to load the image
     * */
    public ResourceImageFormat imageResource(final int resourceID)
    {
        return new ResourceImageFormat(this)
                .resource(resourceID);
    }

    /**
     * Only the source-specific formats supply a loader; this one supplies none.
     */
    @Override
    protected ImageLoader onCreateLoader()
    {
        return null;
    }
}
