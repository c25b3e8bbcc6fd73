/*
 * GET request with no body; sendData writes nothing, and HttpRequest sets up the connection.
 */
package drataren.android.network.request;

import java.io.OutputStream;

public class GetRequest extends HttpRequest<Void, GetRequest> {
    public GetRequest(String url) {
        super(HttpMethod.GET, url);
    }

    @Override
    protected void sendData(OutputStream outputStream) throws Exception {

    }
}
