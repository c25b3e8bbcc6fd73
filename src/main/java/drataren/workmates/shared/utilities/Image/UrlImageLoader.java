/*
 * Loads an image for an ImageView from a URL through an on-disk cache. The constructors turn the
 * URL into a cache file name, which also serves as the cache key. loadImage looks that file up,
 * downloads it through OkHttpHelper on a miss, then returns either the GIF file itself or a bitmap
 * decoded to the requested size. onCreateConnection and setRequestProperties build a URLConnection
 * with long timeouts, the app's SSL socket factory and the API token header.
 */
package drataren.workmates.shared.utilities.Image;

import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.framework.helper.LogHelper;
import drataren.android.network.utilities.SSLFactoryHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.share.helper.NetworkHelper;
import drataren.workmates.kotlin.share.helper.OkHttpHelper;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class UrlImageLoader extends ImageLoader {
    public UrlImageLoader(ImageView mView, String mUrl, boolean cropCircle, FileHelper.Directory cacheDirectory) {
        super(mView, cropCircle);
        // With an empty URL the fields stay null, so loadImage returns null at once without
        // touching the cache.
        if (StringHelper.isEmpty(mUrl)) return;
        this._url = mUrl;
        this._dirCache = cacheDirectory;
        // The file name is the last path segment plus the URL's hash code, so "/a/photo.jpg" and
        // "/b/photo.jpg" get different names such as "photo.jpg12345" and "photo.jpg-678" unless
        // their hashes collide.
        this._fileName = Uri.parse(mUrl).getLastPathSegment() + mUrl.hashCode();
    }

    public UrlImageLoader(ImageView imageView, String mUrl, int width, int height, FileHelper.Directory cacheDirectory) {
        super(imageView, width, height);
        if (StringHelper.isEmpty(mUrl)) return;
        this._url = mUrl;
        this._dirCache = cacheDirectory;
        this._fileName = Uri.parse(mUrl).getLastPathSegment() + mUrl.hashCode();
    }

    protected String _url;
    protected String _fileName;
    protected FileHelper.Directory _dirCache;

    @Override
    protected String onBuildKeyCache() {
        return _fileName;
    }

    @Override
    protected Object loadImage(int width, int height) {
        if (StringHelper.isEmpty(_url)) return null;
        File file = FileHelper.loadFile(_dirCache, _fileName);
        // Downloads only on a cache miss while online and not cancelled; the file is then re-read
        // from disk because downloadFile stores the body there instead of returning it.
        if (file == null && !ApplicationState.isOffline() && !cancellation.isCancel) {
            downloadFile();
            file = FileHelper.loadFile(_dirCache, _fileName);
        }

        if (file == null) return null;

        // A GIF comes back as the File rather than a scaled image, so callers must handle both
        // result types.
        if (FileHelper.isGifFile(file)) {
            return file;
        }

        return FileHelper.loadImage(_dirCache, _fileName, width, height);
    }

    protected Map<String, String> downloadHeader() {
        return NetworkHelper.INSTANCE.downloadHeader();
    }

    protected void downloadFile() {
        // The response callback saves the body into the cache directory, passing the cancellation
        // token along, logs any throwable and always closes a non-null response.
        OkHttpHelper.INSTANCE.download(_url, downloadHeader(), response -> {
            try {
                if (response != null) {
                    FileHelper.saveImage(_dirCache, _fileName, response, cancellation);
                }
            } catch (Throwable thr) {
                LogHelper.INSTANCE.error(thr);
            } finally {
                if (response != null) {
                    try {
                        response.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, null);
    }

    protected URLConnection onCreateConnection(String url) throws Exception {

        try {
            URLConnection conn = new URL(url).openConnection();

            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                // 300000 ms is five minutes, used for both the read and the connect timeout; only
                // HTTPS connections get these settings and the custom SSL factory.
                httpsConn.setReadTimeout(300000);
                httpsConn.setConnectTimeout(300000);
                httpsConn.setSSLSocketFactory(SSLFactoryHelper.getSSLSocketFactory());
            }

            return conn;
        } catch (Exception ex) {
            LogHelper.INSTANCE.error(ex);
            // The failure is logged and then rethrown, so callers still see it.
            throw ex;
        }
    }

    protected void setRequestProperties(URLConnection urlConnection) {
        // A null connection is ignored instead of failing.
        if (urlConnection == null)
            return;
        urlConnection.setRequestProperty("Accept-Encoding", "");
        urlConnection.setRequestProperty("Mobile_AuthToken", AuthenticationStore.getApiToken());
    }
}
