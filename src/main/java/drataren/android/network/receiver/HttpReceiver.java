/*
 * Turns an HTTP response into an HttpResult. receive reads the status code and takes the input
 * stream when HttpResult.isSuccess accepts that code, or the error stream otherwise. It
 * decompresses the stream when Content-Encoding is gzip and hands it to the subclass
 * receive(InputStream). The returned data and the status code go into the inherited result field.
 * The stream is closed in finally, and any failure to close it is ignored.
 */
package drataren.android.network.receiver;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import drataren.android.network.HttpResult;

public abstract class HttpReceiver<DATA> extends NetworkReceiver<HttpURLConnection, HttpResult<DATA>> {
    @Override
    public void receive(HttpURLConnection connection) throws Throwable {
        InputStream responseStream = null;
        InputStream inputStream = null;
        try {
            int responseCode = connection.getResponseCode();

            if (HttpResult.isSuccess(responseCode)) {
                responseStream = connection.getInputStream();
            } else {
                responseStream = connection.getErrorStream();
            }
            // An error answer without a body has no error stream: its code still makes the result.
            if (responseStream == null) responseStream = new java.io.ByteArrayInputStream(new byte[0]);
            // The match is case-sensitive, so only the exact value gzip is decompressed.
            if ("gzip".equals(connection.getHeaderField("Content-Encoding"))) {
                inputStream = new GZIPInputStream(responseStream);
            } else {
                inputStream = responseStream;
            }
            DATA data = receive(inputStream);
            // This line is reached only when the subclass returns normally; if it throws, result
            // keeps whatever value it held before.
            result = new HttpResult<DATA>(responseCode, data);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {

                }
            }
        }
    }

    protected abstract DATA receive(InputStream inputStream) throws Throwable;
}
