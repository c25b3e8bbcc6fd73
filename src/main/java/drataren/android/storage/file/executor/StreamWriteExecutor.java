/*
 * Copies an input stream into the file in 2 KB chunks until end of stream or until cancellation is
 * flagged, checked before each chunk; neither stream is closed here.
 */
package drataren.android.storage.file.executor;

import java.io.FileOutputStream;
import java.io.InputStream;

import drataren.android.storage.file.Cancellation;

public class StreamWriteExecutor implements WriteExecutor<InputStream> {

    private static final int BUFFET_WRITE = 2048;

    @Override
    public void save(InputStream inputStream, FileOutputStream fileOutputStream, Cancellation cancellation) throws Exception {
        byte[] bufferZone = new byte[BUFFET_WRITE];
        while (cancellation == null || !cancellation.isCancel) {
            int sizeRead = inputStream.read(bufferZone);
            if (sizeRead == -1)
                break;
            fileOutputStream.write(bufferZone, 0, sizeRead);
        }
    }
}
