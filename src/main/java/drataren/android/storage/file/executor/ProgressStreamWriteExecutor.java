/*
 * Copies an input stream into the file in 1 KB chunks, optionally skipping a prefix, and reports
 * the running byte count to a listener at most about once a second, plus once at the end.
 */
package drataren.android.storage.file.executor;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import drataren.android.storage.file.Cancellation;

import rx.functions.Action1;

public class ProgressStreamWriteExecutor implements WriteExecutor<InputStream> {

    private static final int BUFFET_WRITE = 1024;
    private Action1<Integer> _proceedBytesListener;
    /**
     * Starting at the epoch makes the first chunk report at once; being per instance, a reused
     * executor keeps its throttle.
     */
    private long _lastTime = new Date(0).getTime();

    public ProgressStreamWriteExecutor(Action1<Integer> onProceedBytesListener) {
        _proceedBytesListener = onProceedBytesListener;
    }

    @Override
    public void save(InputStream inputStream, FileOutputStream fileOutputStream, Cancellation cancellation) throws Exception {
        byte[] bufferZone = new byte[BUFFET_WRITE];
        int proceedBytes = 0;
        if (cancellation != null && cancellation.skip != 0) {
            // Skipped bytes count toward progress but are not written, so the file holds only the
            // data after the offset.
            proceedBytes += inputStream.skip(cancellation.skip);
        }

        while (cancellation == null || !cancellation.isCancel) {
            int sizeRead = inputStream.read(bufferZone);
            if (sizeRead == -1)
                break;
            proceedBytes += sizeRead;
            fileOutputStream.write(bufferZone, 0, sizeRead);
            if (_proceedBytesListener != null && _lastTime + 1000 < new Date().getTime()) {
                _lastTime = new Date().getTime();
                _proceedBytesListener.call(proceedBytes);
            }
        }
        if (_proceedBytesListener != null)
            _proceedBytesListener.call(proceedBytes);
    }
}
