/*
 * Builds and runs one request: header and initConnection collect settings fluently, and start
 * applies them in a fixed order of headers, then the custom hook, then the body, then the
 * receiver. Subclasses supply the connection and the body writer, and whatever the receiver leaves
 * in its result field is what start returns.
 */
package drataren.android.network;

import java.io.OutputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import drataren.android.network.receiver.NetworkReceiver;
import rx.functions.Action1;

/**
 * Opens a connection to url, sets the headers, lets initConnection adjust it, writes the body
 * when the connection does output, and hands the connection to a receiver, whose result start returns.
 */
public abstract class NetworkRequest<CONNECTION extends URLConnection, BODY, ME extends NetworkRequest> {
    public final String url;
    protected BODY body;
    /**
     * Insertion order is kept and a repeated key replaces its earlier value; null values are
     * stored here but skipped when the request is sent.
     */
    protected final Map<String, String> header = new LinkedHashMap<>();
    private Action1<CONNECTION> _initConnection;

    public NetworkRequest(String url) {
        this.url = url;
    }

    public ME header(String key, String value) {
        header.put(key, value);
        return (ME) this;
    }

    public ME header(Map<String, String> headers) {
        if (headers != null) header.putAll(headers);
        return (ME) this;
    }

    public ME initConnection(Action1<CONNECTION> action) {
        _initConnection = action;
        return (ME) this;
    }

    public <RESULT extends NetworkResult> RESULT start(NetworkReceiver<CONNECTION, RESULT> receiver) throws Throwable {
        CONNECTION connection = createConnection();
        for (Map.Entry<String, String> entry : header.entrySet()) {
            if (entry.getValue() != null) connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        // Runs after the headers, so it can override them, and before the output check, so it is
        // where doOutput must be turned on; without that, sendData is never called.
        if (_initConnection != null) _initConnection.call(connection);
        if (connection.getDoOutput()) {
            OutputStream outputStream = connection.getOutputStream();
            try {
                sendData(outputStream);
                outputStream.flush();
            } finally {
                // The stream is closed even when sendData throws; the error then leaves start and
                // the receiver is never called.
                outputStream.close();
            }
        }
        receiver.receive(connection);
        return receiver.result;
    }

    protected abstract CONNECTION createConnection() throws Throwable;

    protected abstract void sendData(OutputStream outputStream) throws Throwable;
}
