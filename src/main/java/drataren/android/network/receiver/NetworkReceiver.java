/*
 * Base for reading a connection's response: receive consumes the connection and leaves the outcome
 * in the public result field.
 */
package drataren.android.network.receiver;

import java.net.URLConnection;

import drataren.android.network.NetworkResult;

public abstract class NetworkReceiver<CONNECTION extends URLConnection, RESULT extends NetworkResult> {
    public RESULT result;

    public abstract void receive(CONNECTION urlConnection) throws Throwable;
}
