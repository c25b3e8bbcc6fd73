/*
 * Loads a drop's image, downloading it to the image cache when only a drop id is given, and
 * decodes it into a DecodeInfo. A static timestamp serves as a request token: starting a load or
 * calling cancelDecodeInfo replaces it, and a load whose token no longer matches skips decoding.
 * The last decoded result is held only through a weak reference, so getDecodeInfo() may return
 * null once memory is reclaimed.
 */
package drataren.workmates.shared.business;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Date;

import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class DropImageHelper {

    private static WeakReference<ImageHelper.DecodeInfo> _refDecodeInfo = new WeakReference<>(null);
    private static long _lastTime;

    public static void cancelDecodeInfo() {
        _lastTime = new Date().getTime();
    }

    public static ImageHelper.DecodeInfo getDecodeInfo() {
        ImageHelper.DecodeInfo drawable = _refDecodeInfo != null ? _refDecodeInfo.get() : null;
        return drawable;
    }

    public static Observable<ImageHelper.DecodeInfo> getDecodeInfo(String path, String dropId) {
        // The token is taken when this method is called, not at subscription; a later call or
        // cancelDecodeInfo before decoding makes this load complete without emitting.
        final long currentTime = _lastTime = new Date().getTime();
        _refDecodeInfo = new WeakReference<>(null);
        return Observable.create(subscriber -> {
            String filePath = path;
            // An explicit path wins; the drop id is used only when the path is empty, and names
            // the cached file, e.g. id 42 gives DROP_42.
            if (StringHelper.isEmpty(filePath) && !StringHelper.isEmpty(dropId)) {
                String fileName = String.format("DROP_%s", dropId);
                File file = FileHelper.loadFile(FileHelper.Directory.IMAGES, fileName);
                if (file == null) {
                    URLConnection connection = null;
                    InputStream inputStream = null;
                    try {
                        String requestUrl = WebApiUrl.getCropResourceUrl(dropId, null);
                        connection = NetworkHelper.getConnection(requestUrl);
                        connection = drataren.workmates.kotlin.share.helper.NetworkHelper.INSTANCE.handleConnection(connection);
                        inputStream = connection.getInputStream();
                        FileHelper.saveImage(FileHelper.Directory.IMAGES, fileName, inputStream, null);
                        file = FileHelper.loadFile(FileHelper.Directory.IMAGES, fileName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        if (connection instanceof HttpURLConnection) {
                            ((HttpURLConnection) connection).disconnect();
                        }
                    }
                }
                if (file != null && file.exists()) {
                    filePath = file.getAbsolutePath();
                }
            }
            if (!StringHelper.isEmpty(filePath)) {
                // The token is checked once, before decoding, so a cancel that arrives during the
                // decode does not stop the emission.
                if (currentTime == _lastTime) {
                    Bitmap bitmap = ImageHelper.decodeOrgFile(filePath);
                    if (bitmap != null) {
                        ImageHelper.DecodeInfo drawable = new ImageHelper.DecodeInfo(bitmap.getWidth(), bitmap.getHeight(),
                                bitmap, filePath);
                        _refDecodeInfo = new WeakReference<>(drawable);
                        subscriber.onNext((drawable));
                    } else {
                        // Emits null when decoding fails, so subscribers can tell a failed decode
                        // from a cancelled load, which emits nothing.
                        subscriber.onNext(null);
                    }
                }
            }
            subscriber.onCompleted();
        });
    }
}
