/*
 * Loads a video into a VideoView through an on-disk cache. loadObject looks up the cached file and
 * downloads it over a URLConnection when it is missing, the app is online and the load is not
 * cancelled. It returns the file's absolute path, which setObject passes to setVideoPath. The file
 * name is also the cache key, and cached values go into the shared ImageCache rather than a
 * separate store. downloadFile opens the connection, adds the token headers and streams the body
 * to disk, then always closes the stream and disconnects.
 */
package drataren.workmates.shared.utilities.Video;

import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.network.utilities.SSLFactoryHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.Image.ImageCache;
import drataren.workmates.shared.utilities.MediaLoader;
import drataren.workmates.shared.utilities.StringHelper;

public class UrlVideoLoader extends MediaLoader<Object> {
    public UrlVideoLoader(VideoView mView, String mUrl) {
        // With no directory given, videos are cached in the IMAGES directory.
        this(mView, mUrl, FileHelper.Directory.IMAGES);
    }

    public UrlVideoLoader(VideoView mView, String mUrl, FileHelper.Directory cacheDir) {
        super(mView);
        this.url = mUrl;
        dirCache = cacheDir;
        // There is no empty check here, so a null URL fails on hashCode and callers must pass a
        // non-null one. An empty URL passes and is caught in loadObject.
        fileName = Uri.parse(mUrl).getLastPathSegment() + mUrl.hashCode();
    }

    /**
     * Static, so every video loader shares the same ImageCache singleton that images use.
     */
    protected static ImageCache imageCache = ImageCache.instance;
    protected String url;
    protected String keyCache;
    protected String fileName;
    protected FileHelper.Directory dirCache;

    @Override
    protected Object loadObject() {
        if (StringHelper.isEmpty(this.url)) return null;
        File fileLoaded = FileHelper.loadFile(dirCache, fileName);

        if (fileLoaded == null && !ApplicationState.isOffline() && !cancellation.isCancel) {
            downloadFile();
            fileLoaded = FileHelper.loadFile(dirCache, fileName);
        }
        // Returns the path as a String, not the File, because setObject uses value.toString() as
        // the video path.
        return (fileLoaded == null) ? null : fileLoaded.getAbsolutePath();
    }

    @Override
    protected void setObject(View target, Object value) {
        // A null value, meaning no file was found or downloaded, leaves the view unchanged.
        if (target instanceof VideoView && value != null) {
            VideoView videoView = (VideoView) target;
            videoView.setVideoPath(value.toString());
        }
    }

    @Override
    protected Object getObject(String keyCache) {
        return imageCache.get(keyCache);
    }

    @Override
    protected void putToCache(String keyCache, Object value) {
        imageCache.put(keyCache, value);
    }

    /**
     * getKeyCache and onBuildKeyCache both return fileName, so lookups in getObject and writes in
     * putToCache use the same key.
     */
    @Override
    protected String getKeyCache() {
        return fileName;
    }

    @Override
    protected String onBuildKeyCache() {
        return fileName;
    }

    protected void downloadFile() {
        InputStream inputStream = null;
        URLConnection connection = null;
        try {
            // Any exception here, including a failed cast in onCreateConnection, is printed and
            // swallowed; loadObject then finds no file and returns null.
            connection = onCreateConnection(this.url);
            if (connection != null) {
                setRequestProperties(connection);
                inputStream = connection.getInputStream();
                FileHelper.saveImage(dirCache, fileName, inputStream, cancellation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            // Only HTTP(S) connections are disconnected; the cleanup runs whether or not saving
            // succeeded.
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
                httpURLConnection.disconnect();
            }
        }
    }

    protected URLConnection onCreateConnection(String url) throws Exception {
        try {
            URL getFileUrl = new URL(url);
            // The cast means a URL whose connection is not an HttpURLConnection throws a
            // ClassCastException, which is printed and rethrown.
            HttpURLConnection connection = (HttpURLConnection) getFileUrl.openConnection();

            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                // Only the SSL socket factory is replaced; unlike the image loader, timeouts stay
                // at the connection defaults.
                httpsURLConnection.setSSLSocketFactory(SSLFactoryHelper.getSSLSocketFactory());
            }

            return connection;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    protected void setRequestProperties(URLConnection urlConnection) {
        urlConnection.setRequestProperty("Accept-Encoding", "");
        urlConnection.setRequestProperty("Mobile_AuthToken", AuthenticationStore.getApiToken());
    }
}
