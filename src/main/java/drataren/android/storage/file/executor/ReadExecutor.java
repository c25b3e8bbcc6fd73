/*
 * Strategy that turns an open file stream into a value.
 */
package drataren.android.storage.file.executor;

import java.io.FileInputStream;

public interface ReadExecutor<R> {
    public R read(FileInputStream fileInputStream) throws Throwable;
}
