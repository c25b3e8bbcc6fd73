package drataren.android.network;

/**
 * An HttpResult that also carries how far a transfer has come; emitted while it runs.
 */
public class HttpProgressResult<T> extends HttpResult<T> {
    public int progressInBytes;

    public HttpProgressResult(int responseCode, int progressInBytes) {
        super(responseCode);
        this.progressInBytes = progressInBytes;
    }
}
