/*
 * Writes one object with Java serialization into the file; the cancellation flag is not consulted,
 * so a started write is not interrupted.
 */
package drataren.android.storage.file.executor;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import drataren.android.storage.file.Cancellation;

public class SerializeWriteExecutor implements WriteExecutor<Object> {

    @Override
    public void save(Object object, FileOutputStream fileOutputStream, Cancellation cancellation) throws Exception {
        OutputStream outputStram = null;
        ObjectOutput objectOutput = null;
        try {
            outputStram = new BufferedOutputStream(fileOutputStream);
            objectOutput = new ObjectOutputStream(outputStram);
            objectOutput.writeObject(object);
            // Flushing pushes the buffered bytes down before the streams close.
            objectOutput.flush();
        } finally {
            try {
                // Close errors, including those from streams never created, are ignored; closing
                // the buffer also closes the file stream.
                outputStram.close();
            } catch (Throwable e) {

            }
            try {
                objectOutput.close();
            } catch (Throwable e) {

            }
        }
    }
}
