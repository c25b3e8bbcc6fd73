package drataren.android.media.structure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files kept in one folder, one file per key. put writes to a temp file first, so a failed
 * download never leaves a partial file under the key.
 */
public class DiskCache {
    private final String _directory;

    public DiskCache(String directory) {
        _directory = directory;
    }

    public File get(String key) {
        File file = new File(_directory, key);
        return file.isFile() ? file : null;
    }

    public File put(String key, InputStream inputStream) throws IOException {
        File file = new File(_directory, key);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inputStream.read(buffer)) != -1)
                out.write(buffer, 0, n);
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot save " + file);
        }
        return file;
    }

    public void remove(String key) {
        new File(_directory, key).delete();
    }
}
