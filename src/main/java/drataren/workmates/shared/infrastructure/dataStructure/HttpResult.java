/*
 * Reads an HTTP response body as text and trims leading and trailing double quotes from it. It can
 * also turn a successful body into an object with JsonHelper. Offline is a shared instance built
 * with the offline flag.
 */
package drataren.workmates.shared.infrastructure.dataStructure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;

import drataren.workmates.shared.utilities.JsonHelper;

public class HttpResult extends HttpResultBase<String> {
    public static final HttpResult Offline = new HttpResult(true);

    public HttpResult(HttpURLConnection connection) {
        super(connection);
    }

    public HttpResult(int statusCode, String message) {
        super(statusCode, message);
    }

    public HttpResult(boolean isOffline) {
        super(isOffline);
    }

    @Override
    protected String getResult(InputStream inputStream) {
        String res = _readFromStream(inputStream);
        // Strips runs of quotes at both ends only, for example ""x"" becomes x, while quotes
        // inside the text stay.
        return res.replaceAll("^\"+", "").replaceAll("\"+$", "");
    }

    public <T> T toObject(Type typeOfT, T defaultValue){
        // Returns defaultValue without parsing when the result is not a success.
        return isSuccess()? JsonHelper.deSerialize(typeOfT, getResult(), defaultValue): defaultValue;
    }

    /**
     * Reads UTF-8 in 1024-character blocks until read returns no more characters. A null stream or
     * any read error gives an empty string instead of a partial body, and the finally block closes
     * both the stream and the reader.
     */
    private static String _readFromStream(InputStream inputStream){
        StringBuilder builder = null;
        BufferedReader reader = null;
        try {
            builder = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            int nChar;
            char[] bytes = new char[1024];
            while ((nChar = reader.read(bytes)) > 0)
                builder.append(bytes, 0, nChar);
        }catch (Exception ex){
            ex.printStackTrace();
            builder = null;
        }finally{
            try {
                if(inputStream != null) inputStream.close();
                if(reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder == null? "" : builder.toString();
    }
}
