/*
 * PUT request with an optional string body, written as default-charset bytes; a null body writes
 * nothing.
 */
package drataren.android.network.request;

import java.io.OutputStream;

public class PutRequest extends HttpRequestBody<String, PutRequest> {
    public PutRequest(String url) {
        super(HttpMethod.PUT, url);
    }

    @Override
    protected void sendData(OutputStream outputStream) throws Exception {
        if (body() != null) {
            outputStream.write(body().getBytes());
        }
    }
}
