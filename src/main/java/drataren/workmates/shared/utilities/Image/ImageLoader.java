/*
 * Base loader that ties an image to one ImageView: it fixes a target size when built, forms a
 * cache key from the subclass key plus that size, and keeps results in the shared ImageCache.
 * Subclasses supply onBuildKeyCache and loadImage, while the overridden hooks connect key, cache
 * and view handling to MediaLoader. When a result arrives, a bitmap is shown only if the view's
 * TAG_TASK still points at this loader, so a view reused for a newer request is not overwritten by
 * an older load, and the tag is cleared afterwards.
 */
package drataren.workmates.shared.utilities.Image;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.MediaLoader;

import pl.droidsonroids.gif.GifDrawable;

abstract class ImageLoader extends MediaLoader<Object> {
    protected static ImageCache imageCache = ImageCache.instance;

    private String _keyCache;

    private final int _width;
    private final int _height;

    public ImageLoader(ImageView refView, boolean usingLayout) {
        super(refView);

        // A laid-out view gives its real size; otherwise layout params are used only when
        // usingLayout is set, else MATCH_PARENT, and such non-positive values make the ImageHelper
        // decoders fall back to 800 pixels.
        if (refView.getWidth() > 0 && refView.getHeight() > 0) {
            _width = refView.getWidth();
            _height = refView.getHeight();
        } else {
            ViewGroup.LayoutParams lps = refView.getLayoutParams();
            _width = lps != null && usingLayout ? lps.width : ViewGroup.LayoutParams.MATCH_PARENT;
            _height = lps != null && usingLayout ? lps.height : ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    public ImageLoader(ImageView refView, int width, int height) {
        super(refView);

        _width = width;
        _height = height;
    }

    public void start(int defaultImage, Delegate<Object> callback) {
        ImageView refView = (ImageView) _refView.get();

        // A placeholder of 0 leaves the view's current image in place while loading.
        if (defaultImage != 0) {
            refView.setImageResource(defaultImage);
        }

        start(callback);
    }

    @Override
    protected String getKeyCache() {
        // Built once and reused: a path /a.png at 200x150 yields /a.png|200|150, so each source is
        // cached separately per size.
        if (_keyCache == null) {
            _keyCache = String.format("%s|%d|%d", onBuildKeyCache(), _width, _height);
        }

        return _keyCache;
    }

    @Override
    protected Object loadObject() {
        return loadImage(_width, _height);
    }

    @Override
    protected void setObject(Object obj) {
        ImageView refView = _refView == null ? null : (ImageView) _refView.get();
        if (refView == null) {
            return;
        }

        if (obj instanceof Bitmap) {
            WeakReference<ImageLoader> loader = (WeakReference<ImageLoader>) refView.getTag(TAG_TASK);
            ImageLoader task = loader == null ? null : loader.get();

            // only apply the bitmap if this loader is still the view's current task
            if (task == this) {
                // The fade length comes from an Integer tag on the view; absent or zero means the
                // bitmap is set directly.
                Object fadeReference = refView.getTag("$fadeInDuration".hashCode());
                Integer fadeInDuration = fadeReference != null ? (Integer) fadeReference : 0;

                if (fadeInDuration != null && fadeInDuration > 0) {
                    Bitmap bitmap = (Bitmap) obj;
                    // Cross-fades from the current drawable, or a transparent one, to the new
                    // bitmap.
                    Drawable fromDrawable = refView.getDrawable() != null ? refView.getDrawable() :
                            new ColorDrawable(0);
                    Drawable toDrawable = new BitmapDrawable(refView.getResources(), bitmap);

                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{fromDrawable,
                            toDrawable});

                    refView.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(fadeInDuration);
                } else {
                    setObject(refView, obj);
                }
            }
        } else {
            // Non-bitmap results, such as GIF files, are applied without the task check.
            setObject(refView, obj);
        }

        // The tag is cleared only if it still names this loader, leaving a newer task's tag
        // intact.
        WeakReference<ImageLoader> current = (WeakReference<ImageLoader>) refView.getTag(TAG_TASK);
        if (current != null && current.get() == this) {
            refView.setTag(TAG_TASK, null);
        }
        executeCallback(refView, obj);
    }

    @Override
    protected void setObject(View refView, Object obj) {
        ImageView imageView = (ImageView) refView;

        if (obj instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) obj);
        }

        // A File is shown as a GIF: ImageDecoder on Android P and later, GifDrawable before; a
        // read error leaves the view unchanged. Any other object, including null, changes nothing.
        if (obj instanceof File) {
            try {
                File gifFile = (File) obj;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    imageView.setImageDrawable(ImageDecoder.decodeDrawable(ImageDecoder.createSource(gifFile)));
                } else {
                    imageView.setImageDrawable(new GifDrawable(gifFile));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Object getObject(String keyCache) {
        return imageCache.get(keyCache);
    }

    @Override
    protected void putToCache(String keyCache, Object obj) {
        imageCache.put(keyCache, obj);
    }

    protected abstract Object loadImage(int maxWidth, int maxHeight);
}
