/*
 * Adds a request body to HttpRequest. The fluent setter stores the body in the inherited field and
 * returns the request as its own subclass type for chaining, and every connection gets output
 * enabled.
 */
package drataren.android.network.request;

import java.net.HttpURLConnection;

public abstract class HttpRequestBody<BODY, ME extends HttpRequestBody> extends HttpRequest<BODY, ME> {
    public HttpRequestBody(HttpMethod method, String url) {
        super(method, url);
    }


    public BODY body() {
        return body;
    }

    public ME body(BODY body) {
        this.body = body;
        return (ME)this;
    }

    @Override
    protected HttpURLConnection createConnection() throws Throwable {
        HttpURLConnection conn = super.createConnection();
        conn.setDoOutput(true);
        return conn;
    }

}
