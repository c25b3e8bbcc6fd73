/*
 * Loads an image from a local file path, using the path itself as the cache key and returning GIF
 * files untouched so ImageLoader can show them animated, while other formats are decoded down to
 * the target size.
 */
package drataren.workmates.shared.utilities.Image;

import android.content.res.Resources;
import android.widget.ImageView;

import java.io.File;

import drataren.workmates.shared.utilities.FileHelper;

public class FileImageLoader extends ImageLoader {
    protected final String _keyCache;
    protected final Resources _resources;
    protected final int _drawableRes;

    /**
     * The size comes from the view's measured size or, failing that, its layout params.
     */
    public FileImageLoader(ImageView refView, String file) {
        super(refView, true);
        _keyCache = file;
        _resources = null;
        _drawableRes = 0;
    }

    public FileImageLoader(ImageView refView, String file, int width, int height) {
        super(refView, width, height);
        _keyCache = file;
        _resources = null;
        _drawableRes = 0;
    }

    @Override
    protected String onBuildKeyCache() {
        return _keyCache;
    }

    @Override
    protected Object loadImage(int maxWidth, int maxHeight) {
        // A null path loads nothing and yields null.
        if (_keyCache == null) {
            return null;
        }
        File file = new File(_keyCache);
        if (FileHelper.isGifFile(file)) {
            return file;
        }
        return (_drawableRes != 0)
                ? ImageHelper.decodeResource(_resources, _drawableRes, maxWidth, maxHeight)
                : ImageHelper.decodeFile(_keyCache, maxWidth, maxHeight);
    }
}
