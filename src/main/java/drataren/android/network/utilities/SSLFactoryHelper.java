package drataren.android.network.utilities;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory that HTTPS connections of the app are given: the platform's default.
 */
public class SSLFactoryHelper {
    public static SSLSocketFactory getSSLSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
