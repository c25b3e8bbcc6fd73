/*
 * Overrides only downloadHeader, so UrlImageLoader downloads with the caller's header map;
 * everything else goes to the base constructor.
 */
package drataren.workmates.shared.utilities.Image;

import android.widget.ImageView;

import java.util.Map;

import drataren.workmates.shared.utilities.FileHelper;

/**
 * Loads an Office 365 image with the Office 365 headers instead of the app's.
 */
public class UrlOffice365ImageLoader extends UrlImageLoader {
    /**
     * Held by reference, so later changes to the caller's map reach later downloads.
     */
    private final Map<String, String> _header;

    public UrlOffice365ImageLoader(Map<String, String> header, ImageView refView, String url, boolean cropCircle, FileHelper.Directory cacheDirectory) {
        super(refView, url, cropCircle, cacheDirectory);
        _header = header;
    }

    @Override
    protected Map<String, String> downloadHeader() {
        return _header;
    }
}
