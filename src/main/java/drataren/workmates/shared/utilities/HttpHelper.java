/*
 * Sends blocking HTTPS requests and reports the outcome as an HttpResult instead of throwing. Each
 * static entry point builds a header map, creates one request object for its method and calls
 * execute. execute checks the offline flag, opens the connection with the headers and the SSL
 * factory, lets the subclass write a body, waits for the response code, and hands the connection
 * to a result factory before disconnecting. The api variants first add JSON, Accept,
 * X-Requested-With and Mobile_AuthToken headers, taking the token from AuthenticationStore.
 * Timeouts and failed connections become 408, and any other failure becomes 500.
 */
package drataren.workmates.shared.utilities;

import android.graphics.Bitmap;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.network.utilities.SSLFactoryHelper;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.infrastructure.dataStructure.HttpResult;
import drataren.workmates.shared.infrastructure.dataStructure.HttpResultBase;
import drataren.workmates.shared.utilities.Image.ImageHelper;

import org.json.JSONObject;

/**
 * HTTP
 */
public class HttpHelper {

    public static HttpResult post(String url, byte[] postData) {
        return post(url, null, postData);
    }

    public static HttpResult post(String url, Map<String, String> header, byte[] postData) {
        return new Post(url, header, postData).execute();
    }

    /**
     * The object is sent as its toString() text, which for JSONObject is the compact JSON form.
     */
    public static HttpResult apiPost(String url, Map<String, String> header, JSONObject jsonObject) {
        return apiPost(url, header, jsonObject.toString());
    }

    /**
     * The body is the string's bytes in the platform default charset. The API headers are merged
     * into the caller's map, or into a new map when it is null.
     */
    public static HttpResult apiPost(String url, Map<String, String> header, String jsonData) {
        return post(url, _buildApiRequestHeader(header), jsonData.getBytes());
    }

    /**
     * Uploads the image file at path as a multipart body. The API headers are added first, but
     * ImagePost then replaces their JSON Content-Type with the multipart one.
     */
    public static HttpResult apiPostImage(String url, Map<String, String> header, String path) {
        return new ImagePost(url, _buildApiRequestHeader(header), path).execute();
    }

    /**
     * width and height are the decode size given to ImageHelper.decodeFile, further reduced for
     * files over 10 MB.
     */
    public static HttpResult apiPostImage(String url, Map<String, String> header, String path, int width, int height) {
        return new ImagePost(url, _buildApiRequestHeader(header), path, width, height).execute();
    }

    /**
     * The given bitmap is sent instead of a file and is recycled after it is written, so the
     * caller must not use it afterwards.
     */
    public static HttpResult apiPostImage(String url, Map<String, String> header, Bitmap bitmap) {
        return new ImagePost(url, _buildApiRequestHeader(header), bitmap).execute();
    }

    public static HttpResult apiDelete(String url) {
        return new Delete(url, _buildApiRequestHeader(null)).execute();
    }

    /**
     * Unlike the other overloads, the caller's headers are sent unchanged, with no API headers or
     * token added; null means no headers at all.
     */
    public static HttpResult apiDelete(String url, Map<String, String> header) {
        return new Delete(url, header).execute();
    }

    public static HttpResult apiDelete(String url, Map<String, String> header, String jsonData) {
        // The JSON string becomes the DELETE body, and only this form enables output on the
        // connection.
        return new Delete(url, _buildApiRequestHeader(header), jsonData).execute();
    }

    public static HttpResult get(String url) {
        return get(url, null);
    }

    public static HttpResult get(String url, Map<String, String> header) {
        return new Get(url, header).execute();
    }

    /**
     * Only a 200 response is deserialized. Any other code, including other 2xx codes, the offline
     * result and the 408 and 500 failure results, yields defaultValue. Dates are read through
     * JsonHelper.deSerialize with GsonUTCDateAdapter.
     */
    public static <T> T apiGet(Type type, String url, T defaultValue) {
        HttpResult res = apiGet(url);

        return (res.responseCode == 200) ? JsonHelper.deSerialize(type, res.getResult(), defaultValue) : defaultValue;
    }

    public static HttpResult apiGet(String url) {
        return apiGet(url, null);
    }

    public static HttpResult apiGet(String url, Map<String, String> header) {
        return get(url, _buildApiRequestHeader(header));
    }

    /**
     * Sends a PUT with no body; output is still enabled, but nothing is written.
     */
    public static HttpResult put(String url, Map<String, String> header) {
        return new Put(url, header).execute();
    }

    public static HttpResult put(String url, Map<String, String> header, byte[] postData) {
        return new Put(url, header, postData).execute();
    }

    /**
     * Adds only Content-Type, so no token or Accept header is sent, unlike apiPutWithToken.
     */
    public static HttpResult apiPut(String url, String jsonData) {

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");

        return put(url, header, jsonData.getBytes());
    }

    /**
     * Sends an empty PUT carrying the API headers and the token currently held by
     * AuthenticationStore.
     */
    public static HttpResult apiPutWithToken(String url) {
        return put(url, _buildApiRequestHeader(null));
    }

    public static HttpResult apiPutWithToken(String url, String jsonData) {
        Map<String, String> header = _buildApiRequestHeader(null);
        header.put("Content-Type", "application/json");

        return put(url, header, jsonData.getBytes());
    }

    /**
     * The caller's map is modified in place, and the API headers, auth token among them, overwrite
     * its values.
     */
    public static HttpResult apiPutWithToken(String url, Map<String, String> header, String jsonData) {

        header = _buildApiRequestHeader(header);
        header.put("Content-Type", "application/json");

        return put(url, header, jsonData.getBytes());
    }

    /**
     * Builds the API header set on a fresh map for an explicit token, without reading
     * AuthenticationStore.
     */
    public static Map<String, String> getApiHeader(String token) {
        return _buildApiRequestHeader(new HashMap<>(), token);
    }

    /**
     * Writes the four API headers into the given map, or into a new map when it is null, and
     * returns that same map. Existing values for these keys are replaced, and a null token is
     * stored as a null value.
     */
    private static Map<String, String> _buildApiRequestHeader(Map<String, String> header, String mobileToken) {
        Map<String, String> result = header == null ? new HashMap<>() : header;
        result.put("Content-Type", "application/json");
        result.put("Accept", "application/json");
        result.put("X-Requested-With", "XMLHttpRequest");
        result.put("Mobile_AuthToken", mobileToken);

        return result;
    }

    private static Map<String, String> _buildApiRequestHeader(Map<String, String> header) {
        return _buildApiRequestHeader(header, AuthenticationStore.getApiToken());
    }

    /**
     * The constant names double as the method strings passed to setRequestMethod.
     */
    private enum HttpMethod {GET, POST, PUT, DELETE}

    /**
     * Request template: subclasses adjust the connection in onCreateConnection, write a body in
     * onSendData and post-process in onResult, while execute fixes the order of those hooks. Every
     * subclass here produces HttpResult, which the failure branches of execute cast to R.
     */
    private abstract static class NetworkBase<R extends HttpResultBase> {

        protected final HttpMethod _method;
        protected String url;
        protected Map<String, String> _header;
        protected final HttpResultFactory<R> _factory;

        public NetworkBase(HttpMethod method, String url, Map<String, String> header,
                           HttpResultFactory<R> factory) {
            _method = method;
            this.url = url;
            _header = header;
            _factory = factory;
        }

        /**
         * Steps run in this order: connection, body, response code, result, disconnect. Opening
         * the output stream in onSendData needs the setDoOutput call made in onCreateConnection.
         * The result factory must read everything it needs before the finally block disconnects.
         */
        public R execute() {

            // When the app is marked offline, no connection is opened and the shared
            // HttpResult.Offline instance is returned.
            if (ApplicationState.isOffline()) {
                return (R) HttpResult.Offline;
            }

            HttpsURLConnection connection = null;

            try {

                connection = onCreateConnection();
                onSendData(connection);

                // Blocks until the server answers, so connect and read timeouts surface here,
                // inside the try, and are turned into results below.
                connection.getResponseCode();

                return onResult(connection);

            } catch (SocketTimeoutException e) {
                // A timeout is reported as 408, with the exception message as the result text.
                return (R) new HttpResult(HttpURLConnection.HTTP_CLIENT_TIMEOUT, e.getMessage());
            } catch (ConnectException e) {
                // A failed connection is also reported as 408, so callers cannot tell it apart
                // from a timeout by code alone.
                return (R) new HttpResult(HttpURLConnection.HTTP_CLIENT_TIMEOUT, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure becomes 500, for example a malformed URL, a plain http URL
                // failing the HTTPS cast, or an I/O error while writing the body.
                return (R) new HttpResult(HttpURLConnection.HTTP_INTERNAL_ERROR, e.getMessage());
            } finally {
                // connection stays null when onCreateConnection itself threw, so there is nothing
                // to release.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        protected HttpsURLConnection onCreateConnection() throws IOException {
            URL urlTemp = new URL(url);
            // openConnection does not connect yet, so request properties can still be set below.
            HttpsURLConnection connection = (HttpsURLConnection) urlTemp.openConnection();
            connection.setRequestMethod(_method.name());
            connection.setDoInput(true);

            // Headers are applied in the map's iteration order. A subclass that sets the same
            // property afterwards replaces the value set here.
            if (_header != null) {
                for (Map.Entry<String, String> pair : _header.entrySet()) {
                    connection.setRequestProperty(pair.getKey(), pair.getValue());
                }
            }

            // Every connection gets the socket factory from SSLFactoryHelper before any data is
            // sent.
            connection.setSSLSocketFactory(SSLFactoryHelper.getSSLSocketFactory());
            return connection;
        }

        /**
         * Writes no body by default, which is what GET relies on.
         */
        protected void onSendData(HttpURLConnection connection) throws IOException {

        }

        protected R onResult(HttpsURLConnection connection) throws IOException {
            return _factory.create(connection);
        }
    }


    /**
     * Fixes the result type to HttpResult, built by the HttpResult constructor that takes the
     * connection.
     */
    private abstract static class Network extends NetworkBase<HttpResult> {

        public Network(HttpMethod method, String url, Map<String, String> header) {
            super(method, url, header, HttpResult::new);
        }

        @Override
        protected HttpResult onResult(HttpsURLConnection connection) throws IOException {

            HttpResult result = super.onResult(connection);

            if (!result.isSuccess()) {
                ErrorModel errorModel = JsonHelper.deSerialize(ErrorModel.class, result.getResult(), null);
            }

            return result;
        }
    }

    private static class Post extends Network {

        /**
         * Raw request body. ImagePost passes null here and writes its own body instead.
         */
        private byte[] _data;

        public Post(String url, Map<String, String> header, byte[] data) {
            super(HttpMethod.POST, url, header);
            _data = data;
        }


        @Override
        protected HttpsURLConnection onCreateConnection() throws IOException {
            HttpsURLConnection connection = super.onCreateConnection();
            // Required before getOutputStream, which onSendData calls.
            connection.setDoOutput(true);

            return connection;
        }

        @Override
        protected void onSendData(HttpURLConnection connection) throws IOException {

            // The stream is closed before execute asks for the response code, which completes the
            // request body.
            try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
                os.write(_data);
                os.flush();
                os.close();
            }
        }
    }

    /**
     * Uploads one JPEG as a multipart/form-data part named file, taking the image from either a
     * file path or a bitmap.
     */
    private static class ImagePost extends Post {

        private String _absolutePath;
        /**
         * -1 marks that no target size was given.
         */
        private int _scaleToWidth = -1;
        private int _scaleToHeight = -1;
        private Bitmap _bitmap;

        public ImagePost(String url, Map<String, String> header, String absolutePath) {
            super(url, header, null);

            _absolutePath = absolutePath;
        }

        public ImagePost(String url, Map<String, String> header, String absolutePath, int scaleToWidth, int scaleToHeight) {
            this(url, header, absolutePath);

            _scaleToWidth = scaleToWidth;
            _scaleToHeight = scaleToHeight;
        }

        public ImagePost(String url, Map<String, String> header, Bitmap bitmap) {
            // The path field gets a generated unique string. _bitmap is checked first when
            // writing, so that path is never decoded.
            this(url, header, StringHelper.createUniqueString());

            _bitmap = bitmap;
        }

        @Override
        protected HttpsURLConnection onCreateConnection() throws IOException {

            HttpsURLConnection connection = super.onCreateConnection();
            // Set after super has applied the caller's headers, so this replaces the JSON
            // Content-Type. The body lines below repeat this boundary after a leading --.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=----ProfilePictureImage");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");

            return connection;
        }

        @Override
        protected void onSendData(HttpURLConnection connection) throws IOException {

            try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {

                String attachmentName = "file";
                // Each upload gets a new unique file name with a .jpeg extension.
                String attachmentFileName = StringHelper.createUniqueString() + ".jpeg";

                // Opening delimiter: two dashes plus the boundary declared in the Content-Type
                // header, ended by CRLF.
                os.writeBytes("------ProfilePictureImage" + "\r\n");
                os.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\";filename=\"%s\"", attachmentName, attachmentFileName) + "\r\n");
                // The empty line ends the part headers, and the image bytes follow directly.
                os.writeBytes("\r\n");

                _writeBitmapToStream(os);

                os.writeBytes("\r\n");
                // The boundary with a trailing -- marks the end of the multipart body.
                os.writeBytes("------ProfilePictureImage--" + "\r\n");

                os.flush();
                os.close();
            }
        }


        /**
         * Writes the image as JPEG at quality 100. If decoding yields null or runs out of memory,
         * nothing is written and the part is sent empty.
         */
        private void _writeBitmapToStream(OutputStream outputStream) {

            Bitmap bitmap = null;

            try {

                final long oneMb = 1048576L;

                File file = new File(_absolutePath);

                // shrink the target size for files larger than 10 MB
                if (file.exists() && (file.length() / oneMb) > 10) {
                    // The divisor is the file size in whole 10 MB units. A 25 MB file (26214400
                    // bytes) gives 26214400 / 10485760 = 2, so a 1024 by 768 target becomes 512 by
                    // 384.
                    _scaleToWidth /= (file.length() / (oneMb * 10));
                    _scaleToHeight /= (file.length() / (oneMb * 10));
                }

                // A supplied bitmap takes precedence; otherwise the file is decoded at the
                // possibly reduced size.
                bitmap = _bitmap != null ? _bitmap : ImageHelper.decodeFile(_absolutePath, _scaleToWidth, _scaleToHeight);

                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }

            } catch (OutOfMemoryError e) {
                // Catching the error means a too-large image fails only this part, and the request
                // still completes.
                e.printStackTrace();
            } finally {
                if (bitmap != null) {
                    // The bitmap is recycled in every case, including one the caller passed in.
                    bitmap.recycle();
                }
            }
        }
    }

    private static class Get extends Network {

        public Get(String url, Map<String, String> header) {
            super(HttpMethod.GET, url, header);
        }
    }

    private static class Delete extends Network {

        /**
         * Null unless a body was given. That decides both setDoOutput and whether anything is
         * written.
         */
        private byte[] _data;

        public Delete(String url, Map<String, String> header) {
            super(HttpMethod.DELETE, url, header);
        }

        public Delete(String url, Map<String, String> header, String data) {
            super(HttpMethod.DELETE, url, header);
            // Body bytes use the platform default charset.
            _data = data.getBytes();
        }


        @Override
        protected HttpsURLConnection onCreateConnection() throws IOException {
            HttpsURLConnection connection = super.onCreateConnection();
            if (_data != null) {
                connection.setDoOutput(true);
            }

            return connection;
        }

        @Override
        protected void onSendData(HttpURLConnection connection) throws IOException {

            if (_data != null) {

                try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
                    os.write(_data);
                    os.flush();
                    os.close();
                }
            }
        }
    }

    private static class Put extends Network {
        private byte[] _data;

        public Put(String url, Map<String, String> header) {
            super(HttpMethod.PUT, url, header);
        }

        public Put(String url, Map<String, String> header, byte[] data) {
            this(url, header);

            _data = data;
        }

        @Override
        protected HttpsURLConnection onCreateConnection() throws IOException {
            HttpsURLConnection connection = super.onCreateConnection();
            // Output is enabled even when _data is null; onSendData then writes nothing.
            connection.setDoOutput(true);

            return connection;
        }

        @Override
        protected void onSendData(HttpURLConnection connection) throws IOException {

            if (_data == null) return;

            try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
                os.write(_data);
                os.flush();
                os.close();
            }
        }
    }

    /**
     * Builds the typed result from the open connection. execute calls it before disconnecting, and
     * a timeout thrown here is mapped to 408 there.
     */
    private interface HttpResultFactory<T extends HttpResultBase> {

        T create(HttpsURLConnection connection) throws SocketTimeoutException;
    }

}
