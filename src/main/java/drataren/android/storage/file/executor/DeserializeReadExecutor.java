/*
 * Reads one Java-serialized object from the file and casts it to the caller's type without a
 * runtime check.
 */
package drataren.android.storage.file.executor;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;

public class DeserializeReadExecutor<R> implements ReadExecutor<R> {
    @Override
    public R read(FileInputStream fileInputStream) throws Throwable {
        R object;
        InputStream inputStream = null;
        ObjectInput objectInput = null;
        try {
            inputStream = new BufferedInputStream(fileInputStream);
            objectInput = new ObjectInputStream(inputStream);
            // An object of another type fails only later, where the caller uses it.
            object = (R) objectInput.readObject();

        } finally {
            // Close errors are ignored, including those from streams never created; closing the
            // wrappers also closes the file stream.
            try {
                inputStream.close();
            } catch (Throwable e) {

            }
            try {
                objectInput.close();
            } catch (Throwable e) {

            }
        }
        return object;
    }
}
