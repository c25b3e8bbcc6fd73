/*
 * Package-private base for HTTP requests. It opens an HttpURLConnection for the URL, sets the
 * stored verb and enables input.
 */
package drataren.android.network.request;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import drataren.android.network.NetworkRequest;
import drataren.android.network.utilities.SSLFactoryHelper;

abstract class HttpRequest<BODY, ME extends HttpRequest> extends NetworkRequest<HttpURLConnection, BODY, ME> {
    public final HttpMethod method;

    public HttpRequest(HttpMethod method, String url) {
        super(url);
        this.method = method;
    }

    @Override
    protected HttpURLConnection createConnection() throws Throwable {
        URL urlObj = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
        conn.setRequestMethod(method.name());
        conn.setDoInput(true);
        // HTTPS connections get the socket factory from SSLFactoryHelper instead of the default;
        // plain HTTP connections are left as opened.
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(SSLFactoryHelper.getSSLSocketFactory());
        }
        return conn;
    }
}
