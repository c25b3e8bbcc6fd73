/*
 * Holds one HTTP request's outcome: status code, offline flag and a result each subclass parses
 * from a stream. The connection constructor reads the status, then feeds the input stream for
 * codes 200 to 399, else the error stream, to the abstract getResult(InputStream).
 */
package drataren.workmates.shared.infrastructure.dataStructure;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class HttpResultBase<T>{
    protected T _result;

    public final boolean isOffline;
    public final int responseCode;

    public HttpResultBase(HttpURLConnection connection){
        // Stays 0 if reading the status throws, so isSuccess is false and the error stream is
        // parsed.
        int responseCode = 0;
        try {
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.isOffline = false;
        this.responseCode = responseCode;

        try {
            // Runs inside this constructor, before any subclass field initializers.
            _result = getResult(this.isSuccess() ? connection.getInputStream() : connection.getErrorStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public HttpResultBase(int responseCode, T result){
        this.isOffline = false;
        this.responseCode = responseCode;
        this._result = result;
    }

    public HttpResultBase(boolean isOffline){
        this.isOffline = isOffline;
        this.responseCode = 0;
    }

    public T getResult(){
        return  this._result;
    }

    public boolean isSuccess(){
        return responseCode >= 200 && responseCode <  400;
    }

    public boolean isNotFound(){
        return responseCode == 404;
    }

    protected abstract T getResult(InputStream stream);
}
