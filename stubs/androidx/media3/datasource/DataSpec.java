/*
 * Stand-in for androidx.media3 (not served here), written from VideoActivity's calls; nothing is decoded or played.
 * Where to read from: the URI and the HTTP headers to send.
 */
package androidx.media3.datasource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DataSpec {
    public final String uri;
    public final Map<String, String> httpRequestHeaders;

    public DataSpec(String uri, Map<String, String> httpRequestHeaders) {
        this.uri = uri;
        this.httpRequestHeaders = Collections.unmodifiableMap(new HashMap<>(httpRequestHeaders));
    }

    public DataSpec withAdditionalHeaders(Map<String, String> additionalHeaders) {
        Map<String, String> headers = new HashMap<>(httpRequestHeaders);
        if (additionalHeaders != null) headers.putAll(additionalHeaders);
        return new DataSpec(uri, headers);
    }
}
