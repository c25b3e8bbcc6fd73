/*
 * DELETE request with an optional string body, written as bytes in the platform default charset. A
 * null body writes nothing; the connection comes from HttpRequestBody with output enabled.
 */
package drataren.android.network.request;

import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DeleteRequest extends HttpRequestBody<String, DeleteRequest> {
    public DeleteRequest(String url) {
        super(HttpMethod.DELETE, url);
    }

    @Override
    protected HttpURLConnection createConnection() throws Throwable {
        return super.createConnection();
    }

    @Override
    protected void sendData(OutputStream outputStream) throws Throwable {
        if (body() != null) {
            outputStream.write(body().getBytes());
        }
    }
}
