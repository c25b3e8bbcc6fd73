/*
 * POST request with an optional string body, written as default-charset bytes; a null body writes
 * nothing.
 */
package drataren.android.network.request;

import java.io.OutputStream;

public class PostRequest extends HttpRequestBody<String, PostRequest> {
    public PostRequest(String url) {
        super(HttpMethod.POST, url);
    }

    @Override
    protected void sendData(OutputStream outputStream) throws Exception {
        if (body() != null) {
            outputStream.write(body().getBytes());
        }
    }
}
