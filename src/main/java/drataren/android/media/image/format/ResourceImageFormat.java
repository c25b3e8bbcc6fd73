/*
 * Format for drawing a drawable resource: it takes its options and view from an ImageFormat and
 * builds a resource loader for the chosen id.
 */
package drataren.android.media.image.format;

import android.widget.ImageView;

import drataren.android.media.image.loader.ImageLoader;
import drataren.android.media.image.loader.ResourceImageLoader;

public class ResourceImageFormat extends ImageFormatCore<ResourceImageFormat>
{
    private int resId;

    protected ResourceImageFormat(final ImageFormat context)
    {
        super(null);
        context.copyTo(this);
    }

    public ResourceImageFormat resource(final int resId)
    {
        this.resId = resId;
        return this;
    }

    @Override
    protected ImageLoader onCreateLoader()
    {
        final ImageView imageView = refImageView.get();
        // Returns null once the view has been collected, which makes _start stop before loading.
        return imageView == null ? null : new ResourceImageLoader(imageView.getResources(), resId);
    }
}
