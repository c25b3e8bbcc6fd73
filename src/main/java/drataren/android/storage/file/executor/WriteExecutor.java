/*
 * Strategy that writes a value into an open file stream, given the save's cancellation.
 */
package drataren.android.storage.file.executor;

import java.io.FileOutputStream;

import drataren.android.storage.file.Cancellation;

public interface WriteExecutor<T> {
    public void save(T data, FileOutputStream fileOutputStream, Cancellation cancellation) throws Exception;
}
