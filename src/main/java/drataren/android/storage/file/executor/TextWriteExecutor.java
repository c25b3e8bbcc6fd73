/*
 * Writes a string into the file through an ObjectOutputStream, which emits its stream header first
 * and then, via writeBytes, the low eight bits of each character; cancellation is not consulted.
 */
package drataren.android.storage.file.executor;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import drataren.android.storage.file.Cancellation;

public class TextWriteExecutor implements WriteExecutor<String> {

    @Override
    public void save(String text, FileOutputStream fileOutputStream, Cancellation cancellation) throws Exception {
        OutputStream outputStram = null;
        ObjectOutput objectOutput = null;
        try {
            outputStram = new BufferedOutputStream(fileOutputStream);
            objectOutput = new ObjectOutputStream(outputStram);
            objectOutput.writeBytes(text);
        } finally {
            // Closing the object stream flushes the buffer and closes the file stream; the null
            // checks cover a failed construction.
            if (objectOutput != null) {
                objectOutput.close();
            }
            if (outputStram != null) {
                outputStram.close();
            }
        }
    }
}
