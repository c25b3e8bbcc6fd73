/*
 * Saves an HTTP response body as a file. HttpReceiver supplies the decoded stream, and receive
 * passes it to FileHelper.save with the target directory, file name, progress callback and
 * cancellation token, returning the File it produces.
 */
package drataren.android.network.receiver;

import java.io.File;
import java.io.InputStream;

import drataren.android.storage.file.Cancellation;
import drataren.android.storage.file.FileHelper;

import rx.functions.Action1;

public class FileReceiver extends HttpReceiver<File> {

    private Cancellation _cancellation;
    private Action1<Integer> _progressUpdater;
    private String directory;
    private String fileName;

    public FileReceiver(String directory, String fileName, Action1<Integer> progressUpdater, Cancellation cancellation) {
        this.directory = directory;
        this.fileName = fileName;
        this._progressUpdater = progressUpdater;
        this._cancellation = cancellation;
    }

    @Override
    protected File receive(InputStream inputStream) throws Throwable {
        try {
            return FileHelper.save(directory, fileName, inputStream, _cancellation, _progressUpdater);
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
    }
}
