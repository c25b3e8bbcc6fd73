/*
 * Returns the same RxFile for a path while it is still referenced, so jobs on one file share its
 * queue.
 */
package drataren.android.storage.file;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FileManager {

    protected Object lock = new Object();
    protected HashMap<String, WeakReference<RxFile>> _cache = new HashMap<>();

    public RxFile getFile(String directory, String fileName) {
        // The length prefix keeps keys distinct: ("ab","c") gives 2:abc while ("a","bc") gives
        // 1:abc.
        String key = String.valueOf(directory).length() + ":" + directory + fileName;
        synchronized (lock) {
            WeakReference<RxFile> rxFileWeak = _cache.get(key);
            RxFile rxFile = rxFileWeak == null ? null : rxFileWeak.get();
            if (rxFile == null) {
                rxFile = new RxFile(directory, fileName);
                _cache.put(key, new WeakReference<>(rxFile));
            }
            return rxFile;
        }
    }
}
