/*
 * Request for a URL of any scheme. The connection is a plain URLConnection from URL.openConnection
 * with no method or TLS setup, and sendData writes nothing.
 */
package drataren.android.network.request;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import drataren.android.network.NetworkRequest;

public class FileRequest extends NetworkRequest<URLConnection, String, FileRequest> {

    public FileRequest(String url) {
        super(url);
    }

    @Override
    protected URLConnection createConnection() throws Exception {
        URL urlObj = new URL(url);
        return urlObj.openConnection();
    }

    @Override
    protected void sendData(OutputStream outputStream) throws Exception {

    }
}
