/*
 * Reads the whole response body as UTF-8 text in 1024-character chunks and returns it as one
 * string. The reader is closed afterwards, which also closes the stream, and a failure to close is
 * only printed.
 */
package drataren.android.network.receiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringReceiver extends HttpReceiver<String> {
    @Override
    protected String receive(InputStream inputStream) throws Exception {
        BufferedReader reader = null;
        try {
            char[] buffer = new char[1024];
            StringBuilder builder = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            int size = 0;
            // The loop ends when read returns -1 at end of stream, so an empty body gives an empty
            // string.
            while ((size = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, size);
            }
            return builder.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
