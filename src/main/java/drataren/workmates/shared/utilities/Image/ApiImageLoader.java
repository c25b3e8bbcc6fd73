/*
 * Creates URL image loaders for API images, always passing true for the parent's boolean flag.
 */
package drataren.workmates.shared.utilities.Image;

import android.widget.ImageView;

import drataren.workmates.shared.utilities.FileHelper;

public class ApiImageLoader extends UrlImageLoader {

    public ApiImageLoader(ImageView refView, String url, FileHelper.Directory directory) {
        super(refView, url, true, directory);
    }

    public ApiImageLoader(ImageView refView, String url, String suffix, FileHelper.Directory directory) {
        super(refView, url, true, directory);

        // A suffix renames the parent's file name, e.g. abc with small gives abc_small, keeping
        // variants of one URL apart; a null name or suffix leaves it as is.
        if (_fileName != null && suffix != null) {
            _fileName = _fileName + "_" + suffix;
        }
    }

    public ApiImageLoader(ImageView refView, String url, int width, int height, FileHelper.Directory directory) {
        super(refView, url, width, height, directory);
    }
}
