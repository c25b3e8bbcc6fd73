package drataren.android.network;

import java.net.HttpURLConnection;

/**
 * Response code and data read from an HTTP response. Any 2xx code counts as success.
 */
public class HttpResult<T> extends NetworkResult {
    public int responseCode;
    public T data;
    /**
     * Set once the user was shown a message about this result.
     */
    public boolean hasShowError;

    public HttpResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public HttpResult(int responseCode, T data) {
        this.responseCode = responseCode;
        this.data = data;
    }

    public static boolean isSuccess(int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }

    public boolean isSuccess() {
        return isSuccess(responseCode);
    }

    public boolean isNotFound() {
        return responseCode == HttpURLConnection.HTTP_NOT_FOUND;
    }
}
