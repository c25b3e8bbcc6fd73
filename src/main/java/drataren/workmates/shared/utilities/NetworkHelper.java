/*
 * Builds and sends the app's HTTP calls: GET, POST, PUT and DELETE requests get header maps that
 * carry the stored API token, device identifier, time zone and language, run through a
 * StringReceiver, and then pass through _processResult. _processResult reacts to special status
 * codes with dialogs, logout, policy updates or snack bars. The public static wrappers go through
 * _executeNetworkAction, which returns a fallback value when offline or when anything throws. The
 * shared RxNetwork in rx wraps the same private calls in Observables that report being offline and
 * any failure through onError. FilePartItem and ImagePartItem write multipart bodies from files or
 * bitmaps, and typed calls deserialize the body with JsonHelper using a caller-supplied default.
 */
package drataren.workmates.shared.utilities;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.network.HttpProgressResult;
import drataren.android.network.HttpResult;
import drataren.android.network.MultiPartItem;
import drataren.android.network.NetworkRequest;
import drataren.android.network.receiver.StringReceiver;
import drataren.android.network.request.DeleteRequest;
import drataren.android.network.request.GetRequest;
import drataren.android.network.request.MultiPartRequest;
import drataren.android.network.request.PostRequest;
import drataren.android.network.request.PutRequest;
import drataren.android.network.utilities.SSLFactoryHelper;
import drataren.android.redux.Config;
import drataren.android.redux.actions.Dispatcher;
import drataren.android.storage.file.Cancellation;
import drataren.workmates.R;
import drataren.workmates.account.business.AuthenticationHelper;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.kotlin.share.helper.OkHttpHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.setting.business.PolicyHelper;
import drataren.workmates.setting.store.actions.UpdatePrivacyAction;
import drataren.workmates.setting.store.actions.UpdateTermConditionAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.model.FileInfo;
import drataren.workmates.shared.ui.SnackBarMessage;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class NetworkHelper {
    /**
     * Reads the same ApplicationState flag that _executeNetworkAction and RxNetwork check before
     * sending anything.
     */
    public static boolean isOffline() {
        return ApplicationState.isOffline();
    }

    /**
     * The result is not passed through _processResult, so special status codes from this host
     * trigger no dialog or logout. A null header still falls back to getDefaultHeader, which adds
     * the auth token. Any throwable gives null.
     */
    public static HttpResult<String> getExternalUrl(String url, Map<String, String> header){
        try {
            GetRequest getRequest = new GetRequest(url);
            getRequest.header(header != null ? header : NetworkHelper.getDefaultHeader());

            return getRequest.start(new StringReceiver());
        } catch (Throwable ex) {
            ex.printStackTrace();

            return null;
        }
    }

    /**
     * Perform a GET call. < br/>
     * <br/>
     * If the request fails, then return null <br/>
     *
     * @param url Calling url
     */
    public static HttpResult<String> get(String url) {
        // Calls _get directly instead of going through _executeNetworkAction, so there is no
        // offline check first. Any throwable, including one raised by _processResult, is printed
        // and turned into null.
        try {
            return _get(url);
        } catch (Throwable ignored) {
            ignored.printStackTrace();

            return null;
        }
    }

    /**
     * Perform a GET call, use specified headers. < br/>
     * <br/>
     * If the request fails, then return null <br/>
     *
     * @param url Calling url
     */
    public static HttpResult<String> get(String url, Map<String, String> header) {
        try {
            return _get(url, header);
        } catch (Throwable ignored) {
            ignored.printStackTrace();

            return null;
        }
    }

    /**
     * Perform a network call, then construct result to an object instance. < br/>
     * <br/>
     * If the data cannot be parsed, then return defaultValue <br/>
     *
     * @param resultType   Type of a JSON object serialized from result
     * @param url          Calling url
     * @param defaultValue Default value to return when the data cannot be parsed
     */
    public static <T> T get(final Type resultType, final String url, final T defaultValue) {
        // Passes null, not defaultValue, to the wrapper, so being offline or hitting an exception
        // returns null. defaultValue comes back only when the call completes but fails or cannot
        // be parsed.
        return _executeNetworkAction(new NetworkAction<T>() {
            public T execute() throws Throwable {
                return _get(resultType, url, defaultValue);
            }
        }, null);
    }

    /**
     * get with custom header
     *
     * @param resultType   Type of a JSON object serialized from result
     * @param url          Calling url
     * @param defaultValue Default value to return when the data cannot be parsed
     * @param header       Custom header
     */
    public static <T> T get(final Type resultType, final String url, final T defaultValue, final Map<String, String> header) {
        // Same null-versus-default split as the overload above, but the caller's header replaces
        // getDefaultHeader entirely; nothing is merged.
        return _executeNetworkAction(new NetworkAction<T>() {
            public T execute() throws Throwable {
                return _get(resultType, url, defaultValue, header);
            }
        }, null);
    }

    /**
     * Uses only the _putHeader headers, so no Mobile_AuthToken is sent. Because defaultValue is
     * also the wrapper's fallback, being offline or throwing yields defaultValue rather than null.
     */
    public static <T> T getWithoutToken(final Type resultType, final String url, final T defaultValue) {
        return _executeNetworkAction(new NetworkAction<T>() {
            public T execute() throws Throwable {
                return _getWithoutToken(resultType, url, defaultValue);
            }
        }, defaultValue);
    }

    public static HttpResult<String> post(final String url, final String data) {
        // Returns null when offline or on any throwable. Otherwise it returns the processed
        // HttpResult, whose code may still be an error that _processResult has already handled.
        return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
            public HttpResult<String> execute() throws Throwable {
                return _post(url, data);
            }
        }, null);
    }

    public static HttpResult<String> post(final String url, final String data, final Map<String, String> header) {
        return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
            public HttpResult<String> execute() throws Throwable {
                return _post(url, data, header);
            }
        }, null);
    }

    public static <T> T post(final Type resultType, final String url, final String data, final T defaultValue) {
        // Returns null when offline or thrown, and defaultValue when the response is not a success
        // or its body cannot be deserialized.
        return _executeNetworkAction(new NetworkAction<T>() {
            public T execute() throws Throwable {
                return _post(resultType, url, data, defaultValue);
            }
        }, null);
    }

    public static HttpResult<String> delete(final String url) {
        // Sends a DELETE with no body and the default headers.
        return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
            public HttpResult<String> execute() throws Throwable {
                return _delete(url);
            }
        }, null);
    }

    public static HttpResult<String> delete(final String url, final Map<String, String> header) {
        return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
            public HttpResult<String> execute() throws Throwable {
                // The null passed as params means no body is attached, only the caller's headers.
                return _delete(url, null, header);
            }
        }, null);
    }

    public static HttpResult<String> put(final String url) {
        return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
            public HttpResult<String> execute() throws Throwable {
                // PUT with neither body nor custom headers, so getDefaultHeader is used.
                return _put(url);
            }
        }, null);
    }

    public static HttpResult<String> put(final String url, final String data) {
        return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
            public HttpResult<String> execute() throws Throwable {
                return _put(url, data);
            }
        }, null);
    }

    /**
     * Construct and send a post image request
     *
     * @param url             Calling url
     * @param header          Extra headers
     * @param absolutePath    File path of image to upload
     * @param scaleToWidth    Max width to scale image before upload
     * @param scaleToHeight   Max height to scale image before upload
     */
    public static HttpResult<String> apiPostImage(final String url,
                                                  final Map<String, String> header,
                                                  final String absolutePath,
                                                  final int scaleToWidth,
                                                  final int scaleToHeight) {
        // Builds a single-part multipart upload from the file at absolutePath. The response skips
        // _processResult, so status codes reach the caller untouched, and offline or failure gives
        // null.
        return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
            public HttpResult<String> execute() throws Throwable {
                return _apiPostImage(
                        url,
                        header,
                        absolutePath,
                        scaleToWidth, scaleToHeight);
            }
        }, null);
    }

    public static HttpResult<String> apiPostImage(final String url,
                                                  final Map<String, String> header,
                                                  final String absolutePath,
                                                  final String extension,
                                                  final int scaleToWidth,
                                                  final int scaleToHeight) {
        // The extension replaces the gif-or-jpeg suffix that ImagePartItem would otherwise choose
        // for the uploaded filename.
        return _executeNetworkAction(() -> _apiPostImage(url, header,absolutePath, extension, scaleToWidth, scaleToHeight), null);
    }

    public static HttpResult<String> apiPostImage(final String url,
                                                  final Map<String, String> header,
                                                  final String absolutePath,
                                                  final String extension,
                                                  final int scaleToWidth,
                                                  final int scaleToHeight,
                                                  final String name) {
        // A non-empty name is used as the uploaded filename exactly as given, with no extension
        // appended.
        return _executeNetworkAction(() -> _apiPostImage(url, header,absolutePath, extension, scaleToWidth, scaleToHeight,name), null);
    }

    public static Map<String, String> getZipHeader() {
        // Starts from a full default header map, so token, device identifier and language are
        // kept; only the Accept-Encoding entry is replaced.
        final Map<String, String> header = getDefaultHeader();

        header.put("Accept-Encoding", "gzip");//override Accept-Encoding

        return header;
    }

    public static Map<String, String> getDefaultHeader() {
        // Returns a new mutable map on each call, so callers and getZipHeader can add or replace
        // entries without affecting other requests.
        final HashMap<String, String> header = new HashMap<String, String>();
        header.put("Accept-Encoding", ""); //override Accept-Encoding
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json");
        header.put("X-Requested-With", "XMLHttpRequest");

        addClientHeader(header);

        return header;
    }

    public static Map<String, String> getMultipartHeader() {
        // Holds only what addClientHeader adds (language, token, time zone, user agent, device
        // identifier), with no Accept or Content-Type entries.
        final HashMap<String, String> header = new HashMap<String, String>();

        addClientHeader(header);

        return header;
    }

    public static Map<String, String> getVideoHeader() {
        // Holds the stored API token alone, with no fallback to the temporary access token that
        // addClientHeader uses.
        final Map<String, String> header = new HashMap<>();
        header.put("Mobile_AuthToken", AuthenticationStore.getApiToken());

        return header;
    }

    public static Map<String, String> getSimpleHeader() {
        // JSON and language headers only; no token and no device identifier, unlike
        // getDefaultHeader.
        final HashMap<String, String> header = new HashMap<String, String>();
        header.put("Accept-Encoding", "");
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json");
        ShareHelper.INSTANCE.addAcceptLanguage(header);

        return header;
    }

    public static String getError(HttpResult<String> response) {
        // Reads the "error" field of the response body as JSON, and gives null when there is no
        // response.
        return response != null ? JsonHelper.getJsonString(response.data, "error") : null;
    }

    public static void addClientHeader(HashMap<String, String> header) {
        // A null map is ignored rather than created, so callers must pass the map they intend to
        // send.
        if (null == header) {
            return;
        }

        final String deviceIdentifier = ActivityStartup.appIdentifierId;
        String apiToken = AuthenticationStore.getApiToken();

        ShareHelper.INSTANCE.addAcceptLanguage(header);

        // Falls back to the temporary access token when no stored API token exists, so requests
        // made before the token is saved can still authenticate.
        if(StringHelper.isEmpty(apiToken)) {
            apiToken = AuthenticationStore.instance.tempAccessToken;
        }

        // Time zone and user agent are only sent together with a token. For example, with no token
        // of either kind but a device identifier set, the map gains just the language entry and
        // Mobile_DeviceIdentifier.
        if (!StringHelper.isEmpty(apiToken)) {
            header.put("Mobile_AuthToken", apiToken);
            header.put("Mobile_ClientTimeZone", TimeZone.getDefault().getID());

            final String userAgent = ActivityStartup.userAgent;
            if (!StringHelper.isEmpty(userAgent)) {
                header.put("User-Agent", userAgent);
            }
        }

        if (!StringHelper.isEmpty(deviceIdentifier)) {
            header.put("Mobile_DeviceIdentifier", deviceIdentifier);
        }
    }

    /**
     * Returns a configured but unconnected connection, and the caller decides when to connect. The
     * cast throws for URLs whose scheme is not HTTP or HTTPS, and any failure is printed and
     * rethrown.
     */
    public static URLConnection getConnection(String url) throws Exception {
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();

            conn.setRequestProperty("Accept-Encoding", ""); //override Accept-Encoding
            conn.setRequestProperty("Mobile_AuthToken", AuthenticationStore.getApiToken());

            // HTTPS connections get the socket factory from SSLFactoryHelper so they use the same
            // TLS setup as the request classes.
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(SSLFactoryHelper.getSSLSocketFactory());
            }

            return conn;

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * No offline check and no _processResult; failures propagate to the caller as throwables. The
     * null directory makes FilePartItem read from filePath itself.
     */
    public static HttpResult<String> uploadFile(String url, String filePath, FileInfo fileInfo, UploadAction uploading, FileHelper.Cancellation cancellation) throws Throwable {
        List<MultiPartItem> parts = new ArrayList<MultiPartItem>();
        parts.add(new FilePartItem(filePath, null, fileInfo, uploading, cancellation));

        MultiPartRequest request = new MultiPartRequest(url).body(parts);
        request.header(NetworkHelper.getMultipartHeader());

        request = request.initConnection(new Action1<HttpURLConnection>() {
            @Override
            public void call(HttpURLConnection connection) {
                // Chunked streaming with 1024-byte chunks lets HttpURLConnection send the body as
                // it is written instead of buffering the whole file to compute a length.
                connection.setChunkedStreamingMode(1024);
                connection.setUseCaches(false);
            }
        });

        return request.start(new StringReceiver());
    }

    public static HttpResult<String> postMultipart(String url, List<MultiPartItem> parts) throws Throwable {
        // Sends the parts with no headers at all and returns the raw result without status
        // handling.
        return new MultiPartRequest(url).body(parts).start(new StringReceiver());
    }

    /**
     * These overloads all collapse into the five-argument form, with utc false and a null header
     * meaning getDefaultHeader.
     */
    private static <T> T _get(final Type resultType, final String url, final T defaultValue) throws Throwable {
        return _get(resultType, url, defaultValue, null);
    }

    private static <T> T _get(final boolean utc, final Type resultType, final String url, final T defaultValue) throws Throwable {
        return _get(utc, resultType, url, defaultValue, null);
    }

    private static <T> T _get(final Type resultType, final String url, final T defaultValue, final Map<String, String> header) throws Throwable {
        return _get(false, resultType, url, defaultValue, header);
    }

    private static <T> T _get(final boolean utc, final Type resultType, final String url, final T defaultValue, final Map<String, String> header) throws Throwable {
        HttpResult<String> result = _get(url, header);
        // A null result or any non-success code returns defaultValue before parsing, so callers
        // cannot tell a failed call from an empty or unparseable body.
        if (result == null || !result.isSuccess()) return defaultValue;

        // utc selects JsonHelper.deSerializeUTC instead of deSerialize for the same body and
        // default.
        if (!utc)
            return JsonHelper.deSerialize(resultType, result.data, defaultValue);
        else
            return JsonHelper.deSerializeUTC(resultType, result.data, defaultValue);
    }

    private static HttpResult<String> _get(final String url) throws Throwable {
        return _get(url, null);
    }

    /**
     * Core GET used by most read paths. The result goes through _processResult, which can show UI,
     * log out, or throw Dispatcher.PAUSE_EXCEPTION on a policy error.
     */
    private static HttpResult<String> _get(final String url, final Map<String, String> header) throws Throwable {
        GetRequest getRequest = new GetRequest(url);
        getRequest.header(header != null ? header : NetworkHelper.getDefaultHeader());

        return _processResult(
                getRequest.start(new StringReceiver()),
                url);
    }

    /**
     * Header set comes from _putHeader, so no auth token is sent; the response still goes through
     * _processResult.
     */
    private static <T> T _getWithoutToken(final Type resultType, final String url, final T defaultValue) throws Throwable {
        final GetRequest getRequest = _putHeader(new GetRequest(url));
        final HttpResult<String> result = _processResult(
                getRequest.start(new StringReceiver()),
                url);

        if (result.isSuccess())
            return JsonHelper.deSerialize(resultType, result.data, defaultValue);

        return defaultValue;
    }

    private static HttpResult<String> _post(String url, String params) throws Throwable {
        return _post(url, params, null);
    }

    private static <T> T _post(Type resultType, String url, String params, T defaultValue) throws Throwable {
        // Delegates to the default-header POST, then deserializes only a successful body,
        // otherwise returning defaultValue.
        HttpResult<String> result = _post(url, params);
        if (!result.isSuccess()) return defaultValue;

        return JsonHelper.deSerialize(resultType, result.data, defaultValue);
    }

    private static HttpResult<String> _post(String url, String params, Map<String, String> header) throws Throwable {
        PostRequest postRequest = new PostRequest(url);
        postRequest.header(header != null ? header : NetworkHelper.getDefaultHeader());

        // A null params sends the POST with no body instead of a literal string.
        if (params != null)
            postRequest.body(params);

        return _processResult(
                postRequest.start(new StringReceiver()),
                url);
    }

    /**
     * Same token-less header set as _getWithoutToken, used by RxNetwork.postWithoutToken.
     */
    private static HttpResult<String> _postWithoutToken(String url, String params) throws Throwable {
        PostRequest postRequest = _putHeader(new PostRequest(url));
        postRequest.body(params);

        return _processResult(
                postRequest.start(new StringReceiver()),
                url);
    }

    private static HttpResult<String> _postAttachment(String url, String filePath, FileInfo fileInfo, UploadAction uploading, FileHelper.Cancellation cancellation) throws Throwable {
        List<MultiPartItem> parts = new ArrayList<MultiPartItem>();
        parts.add(new FilePartItem(filePath, fileInfo, uploading, cancellation));

        MultiPartRequest request = new MultiPartRequest(url)
                .body(parts);

        request.header(NetworkHelper.getMultipartHeader());

        request = request.initConnection(connection -> {
            connection.setChunkedStreamingMode(1024);
            connection.setUseCaches(false);
        });

        return request.start(new StringReceiver());
    }

    private static HttpResult<String> _delete(final String url) throws Throwable {
        return _delete(url, null, null);
    }

    private static HttpResult<String> _delete(final String url, final String params) throws Throwable {
        return _delete(url, params, null);
    }

    /**
     * Core DELETE: a null header means default headers, a null params means no body, and the
     * result is passed through _processResult.
     */
    private static HttpResult<String> _delete(final String url, final String params, final Map<String, String> header) throws Throwable {
        DeleteRequest deleteRequest = new DeleteRequest(url);
        deleteRequest.header(header != null ? header : NetworkHelper.getDefaultHeader());

        if (params != null) {
            deleteRequest.body(params);
        }

        return _processResult(
                deleteRequest.start(new StringReceiver()),
                url);
    }

    private static HttpResult<String> _put(final String url) throws Throwable {
        return _put(url, null);
    }

    private static HttpResult<String> _put(final String url, final String params) throws Throwable {
        return _put(url, params, null);
    }

    /**
     * Core PUT shared by every PUT overload, with the same null rules for header and body as the
     * DELETE path.
     */
    private static HttpResult<String> _put(final String url, final String params, final Map<String, String> header) throws Throwable {
        PutRequest putRequest = new PutRequest(url);
        putRequest.header(header != null? header : NetworkHelper.getDefaultHeader());

        if (params != null) {
            putRequest.body(params);
        }

        return _processResult(
                putRequest.start(new StringReceiver()),
                url);
    }

    /**
     * Used by RxNetwork.put with a result type: the body is deserialized on success, and
     * defaultValue is returned otherwise.
     */
    private static <T> T _put(final Type resultType, final String url, final String params, final T defaultValue) throws Throwable {
        final HttpResult<String> result = _put(url, params);

        if (result.isSuccess()) {
            return JsonHelper.deSerialize(resultType, result.data, defaultValue);
        }

        return defaultValue;
    }

    /**
     * Chains header calls on the request itself and returns it typed as the caller's request
     * class, so the call can be inlined at construction.
     */
    private static <T extends NetworkRequest> T _putHeader(T request) {
        request.header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Accept-Language", ShareHelper.INSTANCE.getCountryLanguage());

        final String deviceIdentifier = ActivityStartup.appIdentifierId;

        // The device identifier is only added when startup has set one.
        if (!StringHelper.isEmpty(deviceIdentifier)) {
            request.header("Mobile_DeviceIdentifier", deviceIdentifier);
        }

        return request;
    }

    private static HttpResult<String> _apiPostImage(String url,
                                                    Map<String, String> header,
                                                    String absolutePath,
                                                    int scaleToWidth,
                                                    int scaleToHeight) throws Throwable {

        // Each image upload sends exactly one part, so the list is sized to one.
        final List<MultiPartItem> parts = new ArrayList<MultiPartItem>(1);
        parts.add(new ImagePartItem(
                absolutePath,
                scaleToWidth,
                scaleToHeight));

        // Unlike the JSON calls, the upload result is returned without _processResult.
        return _buildPostImageRequest(url, header, parts)
                .start(new StringReceiver());
    }

    private static HttpResult<String> _apiPostImage(String url,
                                                    Map<String, String> header,
                                                    String absolutePath,
                                                    String extension,
                                                    int scaleToWidth,
                                                    int scaleToHeight) throws Throwable {

        final List<MultiPartItem> parts = new ArrayList<MultiPartItem>(1);
        parts.add(new ImagePartItem(
                absolutePath,
                extension,
                scaleToWidth,
                scaleToHeight));

        return _buildPostImageRequest(url, header, parts)
                .start(new StringReceiver());
    }

    private static HttpResult<String> _apiPostImage(String url,
                                                    Map<String, String> header,
                                                    String absolutePath,
                                                    String extension,
                                                    int scaleToWidth,
                                                    int scaleToHeight,
                                                    String name) throws Throwable {

        final List<MultiPartItem> parts = new ArrayList<MultiPartItem>(1);
        parts.add(new ImagePartItem(
                absolutePath,
                extension,
                scaleToWidth,
                scaleToHeight,
                name));

        return _buildPostImageRequest(url, header, parts)
                .start(new StringReceiver());
    }

    /**
     * Bitmap variant used only by RxNetwork.apiPostImage; the bitmap is compressed into the body
     * when the part is written.
     */
    private static HttpResult<String> _apiPostImage(String url,
                                                    Map<String, String> header,
                                                    Bitmap bitmap,
                                                    int scaleToWidth,
                                                    int scaleToHeight) throws Throwable {

        final List<MultiPartItem> parts = new ArrayList<MultiPartItem>(1);
        parts.add(new ImagePartItem(
                bitmap,
                scaleToWidth,
                scaleToHeight));

        return _buildPostImageRequest(url, header, parts)
                .start(new StringReceiver());
    }

    private static MultiPartRequest _buildPostImageRequest(String url,
                                                           Map<String, String> header,
                                                           List<MultiPartItem> parts) {

        MultiPartRequest postFileRequest = new MultiPartRequest(url)
                .body(parts);

        Map<String, String> headers = new HashMap<>();
        // The stored token goes in first, so an entry with the same key in the caller's header
        // overrides it. A null or empty header leaves the token as the only header.
        headers.put("Mobile_AuthToken", AuthenticationStore.getApiToken());
        if(header != null && !header.isEmpty()) {
            headers.putAll(header);
        }

        postFileRequest.header(headers);

        return postFileRequest;
    }

    /**
     * Any throwable from the action, including Dispatcher.PAUSE_EXCEPTION thrown by
     * _processResult, is printed and replaced by defaultValue, so blocking callers never see it.
     */
    private static <T> T _executeNetworkAction(NetworkAction<T> action, T defaultValue){
        try {
            if (ApplicationState.isOffline()) {
                return defaultValue;
            }

            return action.execute();
        } catch(Throwable ex) {
            ex.printStackTrace();

            return defaultValue;
        }
    }

    /**
     * Returns the same result object after its side effects, setting hasShowError when the user
     * has been told something so callers such as getThrowWhenNull can avoid a second message.
     */
    private static HttpResult<String> _processResult(HttpResult<String> result, String url) throws Throwable {
        if(result == null) {
            return result;
        }

        // A few tenant-change responses bypass all status handling; see _ignoreProcessResult.
        if(_ignoreProcessResult(result, url)) {
            return result;
        }

        // For example, a 410 response is flagged as shown and opens the force-update dialog, but
        // only when an activity is in the foreground.
        if (result.responseCode == FORCE_UPDATE_ERROR_CODE) {
            result.hasShowError = true;

            final Activity currentActivity = ApplicationState.getCurrentActivity();

            if (currentActivity != null) {
                UIHelper.showForceUpdateDialog(currentActivity);
            }
        } else if (result.responseCode == TERMINATE_ACCOUNT_ERROR_CODE) {
            result.hasShowError = true;

            final Activity currentActivity = ApplicationState.getCurrentActivity();

            // Terminate handling needs a logged-in user and a visible activity; otherwise the
            // result is only flagged.
            if (AuthenticationStore.isAuthenticated() && currentActivity != null) {
                final ErrorModel errorMsgModel = JsonHelper.deSerialize(ErrorModel.class, result.data, null);
                String error = errorMsgModel != null ? errorMsgModel.error : null;
                final String terminateAccountMsg = AuthenticationHelper.getTerminateMessage(currentActivity, error);

                // A non-empty termination message gets a dialog; otherwise the error code is
                // mapped to optional error and warning snack bars, and both may show.
                if (!StringHelper.isEmpty(terminateAccountMsg)) {
                    final boolean needShowGoToWebDialog = AuthenticationHelper.isAccountBeingTerminated(error);

                    // On dismissal, clears notifications and logs out. When the go-to-web variant
                    // is shown, a true result also sets ActivityStartup.isGotoWeb.
                    final Delegate<Boolean> doEventAfterDialogDismiss = (message, result1) -> {
                        //log out
                        FCMService.clearNotifications(currentActivity);
                        AuthenticationStore.processLogOut();

                        if (needShowGoToWebDialog) {
                            if (result1 != null && result1) {
                                ActivityStartup.isGotoWeb = true;
                            }
                        }
                    };

                    // Button labels are null for the plain variant, and in the go-to-web variant
                    // the same delegate is passed as both callbacks, so logout runs on either
                    // path.
                    UIHelper.showAccountTerminatedDialog(currentActivity, terminateAccountMsg,
                            needShowGoToWebDialog ? currentActivity.getString(R.string.Go_to_Web) : null,
                            needShowGoToWebDialog ? currentActivity.getString(R.string.sign_out) : null,
                            0, doEventAfterDialogDismiss, needShowGoToWebDialog ? doEventAfterDialogDismiss : null);
                } else {
                    final String errorResult = AuthenticationHelper.getErrorMessage(currentActivity, error);

                    if (!StringHelper.isEmpty(errorResult)) {
                        SnackBarMessage.show(errorResult, SnackBarMessage.MessageType.Error);
                    }

                    String warningResult = AuthenticationHelper.getWarningMessage(currentActivity, error);

                    if (!StringHelper.isEmpty(warningResult)) {
                        SnackBarMessage.show(warningResult, SnackBarMessage.MessageType.Warning);
                    }
                }
            }
        } else if (result.responseCode == POLICY_ERROR_CODE &&  AuthenticationStore.hasAccessToken() && AuthenticationStore.isAuthenticated()) {
            result.hasShowError = true;

            ErrorModel errorMsgModel = JsonHelper.deSerialize(ErrorModel.class, result.data, null);

            if(errorMsgModel != null && PolicyHelper.isNewPublishedPolicyPrivacy(errorMsgModel.error)) {
                new UpdatePrivacyAction().start();
            } else if(errorMsgModel != null && PolicyHelper.isNewPublishedTermCondition(errorMsgModel.error)) {
                new UpdateTermConditionAction().start();
            }

            // Throwing PAUSE_EXCEPTION stops the caller from receiving the result. The blocking
            // wrappers swallow it into their fallback, while RxNetwork delivers it through
            // onError.
            if(AuthenticationStore.isAuthenticated()) {
                throw Dispatcher.PAUSE_EXCEPTION;
            }
        } else if(result.responseCode == MANDATORY_TASK_ERROR_CODE) {
            // hasShowError is left unchanged here. The parsed error text, or null when the body
            // has none, is handed to ActivityHelper.processMandatory.
            ErrorModel errorMsgModel = JsonHelper.deSerialize(ErrorModel.class, result.data, null);
            ActivityHelper.processMandatory(errorMsgModel != null ? errorMsgModel.error : null);
        } else if (result.responseCode == INTERNAL_ERROR_CODE) {
            // Every 500 is flagged as shown, but the generic snack bar appears only in the test
            // app build.
            result.hasShowError = true;

            if(ConfigHelper.INSTANCE.isTestApp()){
                SnackBarMessage.showGenericError();
            }
        } else if (result.responseCode == FORCE_LOGOUT_CODE) {
            // Forced logout runs only with a foreground activity and an authenticated user, but
            // the result is flagged either way.
            Activity currentActivity = ApplicationState.getCurrentActivity();
            result.hasShowError = true;

            if(currentActivity != null && AuthenticationStore.isAuthenticated()) {
                AuthenticationHelper.forceLogout(currentActivity);
            }
        }

        return result;
    }

    /**
     * True only for a 401 whose error is TenantApplicationChangedError on a path starting with
     * dashboard, home-page or employee-skill-tag. For example, WEB_API_ROOT plus
     * "dashboard/summary" becomes "dashboard/summary", so the result skips logout handling.
     */
    private static boolean _ignoreProcessResult(HttpResult<String> result, String url) {
        if(url != null && result.responseCode == TERMINATE_ACCOUNT_ERROR_CODE) {
            ErrorModel errorMsgModel = JsonHelper.deSerialize(ErrorModel.class, result.data, null);

            if (errorMsgModel != null) {
                if(StringHelper.equals(errorMsgModel.error, "TenantApplicationChangedError")) {
                    String path = url.replace(WebApiUrl.WEB_API_ROOT, "");

                    return path.startsWith("dashboard") || path.startsWith("home-page") || path.startsWith("employee-skill-tag");
                }
            }
        }

        return false;
    }

    /**
     * Streams one file as a multipart part, reporting progress at most about once per second
     * through UploadAction and stopping when the Cancellation flag is set.
     */
    public static class FilePartItem implements MultiPartItem {
        private static final String NEWLINE = "\r\n";

        private final String _path;
        private final UploadAction _processUpload;
        private final FileInfo _fileInfo;
        private final String _directory;
        private final FileHelper.Cancellation _cancellation;
        /**
         * Starting at the epoch makes the first progress check pass, so the first chunk read is
         * reported immediately.
         */
        private long _lastTime = new Date(0).getTime();

        public FilePartItem(String path,
                            String directory,
                            FileInfo fileInfo,
                            final UploadAction processUpload,
                            final FileHelper.Cancellation cancellation) {
            _path = path;
            _fileInfo = fileInfo;
            _directory = directory;
            _cancellation = cancellation;
            _processUpload = processUpload;
        }

        public FilePartItem(String directory,
                            FileInfo fileInfo,
                            UploadAction processUpload,
                            final FileHelper.Cancellation cancellation) {
            this(null, directory, fileInfo, processUpload, cancellation);
        }

        @Override
        public void sendData(OutputStream outputStream) throws Exception {
            if (_fileInfo == null)
                return;

            // An empty directory means _path is read as the full file path; otherwise the file is
            // fileInfo.name inside the directory.
            File file = StringHelper.isEmpty(_directory) ? new File(_path) : new File(_directory, _fileInfo.name);
            InputStream inputStream = new FileInputStream(file);
            try {
                // The part uses the form field "file" with fileInfo.name as filename, and the
                // extra CRLF ends the part headers before the raw bytes.
                outputStream.write(String.format("Content-Disposition: form-data; name=\"%s\";filename=\"%s\"%s", "file", _fileInfo.name, NEWLINE).getBytes());
                outputStream.write(NEWLINE.getBytes());

                byte[] buffer = new byte[1024];

                int byteReaded = inputStream.read(buffer);
                int totalSize = 0;
                // read returns -1 at end of stream, so a positive count drives the loop.
                // Cancellation is checked before each write, so no further bytes go out once it is
                // set.
                while (byteReaded > 0) {
                    if (_cancellation != null && _cancellation.isCancel) {
                        break;
                    }

                    totalSize += byteReaded;

                    outputStream.write(buffer, 0, byteReaded);

                    byteReaded = inputStream.read(buffer);

                    // Progress is reported after the next read, with the total written so far.
                    // With 1024-byte chunks arriving quickly, a call for 1024 is followed by
                    // silence until more than 1000 ms have passed.
                    if(_processUpload != null && _lastTime + 1000 < new Date().getTime()){
                        _lastTime = new Date().getTime();

                        _processUpload.call(totalSize);
                    }

                }

                // A cancel that leaves fewer bytes sent than sizeInBytes throws, so the request
                // fails instead of completing with a truncated file. If every byte was already
                // written, the upload is treated as complete.
                if(_cancellation != null && _cancellation.isCancel && totalSize < _fileInfo.sizeInBytes.intValue()){
                    throw new Exception();
                }
            } finally {
                // Closing in finally releases the file even when cancellation throws or the output
                // stream fails.
                inputStream.close();
            }
        }
    }

    /**
     * Writes one image part, either from a file path or from a Bitmap; when both are set, the path
     * takes precedence.
     */
    public static class ImagePartItem implements MultiPartItem {
        private static final String NEWLINE = "\r\n";
        private String _absolutePath;
        private String _name;
        /**
         * Caps the read buffer for file uploads at 4096 bytes.
         */
        private final int maxBufferSize = 4096;
        private String extension;
        private Bitmap _bitmap;

        public ImagePartItem(Bitmap bitmap, int scaleToWidth, int scaleToHeight) {
            _bitmap = bitmap;
        }

        public ImagePartItem(String absolutePath, int scaleToWidth, int scaleToHeight) {
            _absolutePath = absolutePath;
        }

        public ImagePartItem(String absolutePath,
                             String extension,
                             int scaleToWidth,
                             int scaleToHeight) {
            // Delegates to the path constructor, then records the extension used for the uploaded
            // filename.
            this(absolutePath,
                    scaleToWidth,
                    scaleToHeight);

            this.extension = extension;
        }

        public ImagePartItem(String absolutePath,
                             String extension,
                             int scaleToWidth,
                             int scaleToHeight,
                             String name) {
            // Same as the extension constructor, plus a fixed filename that overrides the
            // generated one.
            this(absolutePath,
                    scaleToWidth,
                    scaleToHeight);

            this.extension = extension;
            this._name = name;
        }

        @Override
        public void sendData(OutputStream outputStream) throws IOException {
            // With neither a path nor a bitmap, nothing at all is written for this part.
            if (!StringHelper.isEmpty(_absolutePath)) {
                _writeFileToStream(outputStream);
            } else if(_bitmap != null) {
                _writeBitmapToStream(_bitmap, outputStream);
            }
        }

        private void _writeFileToStream(OutputStream outputStream) {
            File file = new File(_absolutePath);
            try {
                String name = _name;

                // Without an explicit name, the filename is the file's own name plus a suffix. For
                // example, "/x/photo" with extension "png" gives "photo.png", and "/x/a.jpg" with
                // no extension and not a GIF gives "a.jpg.jpeg".
                if(StringHelper.isEmpty(name)) {
                    name = file.getName();

                    if (extension == null) {
                        name += FileHelper.isGifFile(file) ? ".gif" : ".jpeg";
                    } else {
                        name += "." + extension;
                    }
                }

                outputStream.write(String.format("Content-Disposition: form-data; name=\"%s\";filename=\"%s\"%s", "file", name, NEWLINE).getBytes());
                outputStream.write(NEWLINE.getBytes());

                try (InputStream inputStream = new FileInputStream(file)) {
                    // At least one byte, otherwise read() never reaches end of stream
                    int bufferSize = Math.max(1, Math.min(inputStream.available(), maxBufferSize));
                    byte[] buffer = new byte[bufferSize];
                    int byteReaded = inputStream.read(buffer);
                    // Writes only the count returned by each read, since the last read is usually
                    // shorter than the buffer.
                    while (true) {
                        if (byteReaded == -1)
                            break;

                        outputStream.write(buffer, 0, byteReaded);

                        byteReaded = inputStream.read(buffer);
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                throw new RuntimeException(throwable);
            }
        }

        /**
         * Names the part with a unique string plus ".jpeg", then compresses the bitmap as JPEG at
         * quality 100 straight into the request stream.
         */
        private static void _writeBitmapToStream(Bitmap bitmap, OutputStream outputStream) {
            try {
                outputStream.write(String.format("Content-Disposition: form-data; name=\"%s\";filename=\"%s\"%s", "file", StringHelper.createUniqueString() + ".jpeg", NEWLINE).getBytes());
                outputStream.write(NEWLINE.getBytes());

                if(bitmap != null){
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                throw new RuntimeException(throwable);
            }
        }
    }

    /**
     * Single shared RxNetwork; rx_2 is the same object under a second name.
     */
    public static final RxNetwork rx = new RxNetwork();
    public static final RxNetwork rx_2 = rx;

    /**
     * The protected constructor keeps instances to rx and to subclasses or classes in the same
     * package.
     */
    public static class RxNetwork {
        protected RxNetwork() {
        }

        // Emitted instead of running the request when offline
        private final Throwable NO_INTERNET_CONNECTION = new UnknownHostException();

        /**
         * Creates a cold Observable, so the request runs again on each subscription on the
         * subscribing thread. Being offline emits an UnknownHostException error, success emits one
         * value then completes, and any throwable, including PAUSE_EXCEPTION, becomes onError.
         */
        private <T> Observable<T> _executeNetworkAction(final NetworkAction<T> action) {
            return Observable.create(new Observable.OnSubscribe<T>() {
                @Override
                public void call(Subscriber<? super T> subscriber) {
                    try {
                        if (ApplicationState.isOffline()) {
                            subscriber.onError(NO_INTERNET_CONNECTION);
                        }
                        else {
                            subscriber.onNext(action.execute());
                            subscriber.onCompleted();
                        }
                    }
                    catch (Throwable ex) {
                        subscriber.onError(ex);
                    }
                }
            });
        }

        public Observable<HttpResult<String>> get(final String url) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                public HttpResult<String> execute() throws Throwable {
                    return _get(url);
                }
            });
        }

        public Observable<HttpResult<String>> get(final String url, final Map<String, String> header) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                public HttpResult<String> execute() throws Throwable {
                    return _get(url, header);
                }
            });
        }

        public <T> Observable<T> get(final Type resultType, final String url, final T defaultValue) {
            // Typed GET that emits defaultValue for failed or unparseable responses instead of an
            // error.
            return _executeNetworkAction(() -> _get(resultType, url, defaultValue));
        }

        public <T> Observable<T> get(final boolean utc, final Type resultType, final String url, final T defaultValue) {
            return _executeNetworkAction(() -> _get(utc, resultType, url, defaultValue));
        }

        public <T> Observable<T> get(final Type resultType, final String url, final T defaultValue, final Map<String, String> header) {
            return _executeNetworkAction(() -> _get(resultType, url, defaultValue, header));
        }

        /**
         * Turns a null result, a failure or an unparseable body into an error instead of a null
         * value. For example, a 500 that _processResult flagged as shown raises
         * EmptyNetWorkException with "GET <url> ERROR_CODE: 500", and a null result gives a plain
         * Exception ending in "null".
         */
        public <T> Observable<T> getThrowWhenNull(final Type resultType, final String url, final Map<String, String> header) {
            return _executeNetworkAction(new NetworkAction<T>() {
                public T execute() throws Throwable {
                    HttpResult<String> result = _get(url, header);
                    T value = null;

                    if (result != null && result.isSuccess()) {
                        value = JsonHelper.deSerialize(resultType, result.data, null);
                    }

                    if (value == null) {
                        final String httpCode = result != null ? String.valueOf(result.responseCode) : null;
                        final String errorMessage = String.format("GET %s ERROR_CODE: %s", url, httpCode);

                        if (result != null && result.hasShowError) {
                            throw new EmptyNetWorkException(errorMessage);
                        }

                        throw new Exception(errorMessage);
                    }

                    return value;
                }
            });
        }

        /**
         * Bypasses _executeNetworkAction, so there is no offline check. The subscriber receives
         * HttpProgressResult updates and then one HttpResult<File> through onNext, and must check
         * which type each item is.
         */
        public Observable<HttpResult<File>> getAttachment(final String url, final String fileName, final String fileDirectory, final Cancellation cancellation) {
            return Observable.create(subscriber -> {
                final HttpProgressResult progress = new HttpProgressResult<>(-1, 0);
                try {
                    AtomicReference<File> ref = new AtomicReference<>();
                    int responseCode = OkHttpHelper.INSTANCE.download(
                            url,
                            drataren.workmates.kotlin.share.helper.NetworkHelper.INSTANCE.header(),
                            inputStream -> {
                                // The file is saved under fileDirectory inside
                                // Config.diskStorageDirectory, with fileName made valid by
                                // FileHelper.getValidFileName.
                                String directory = Config.diskStorageDirectory.concat("/".concat(fileDirectory));
                                try {
                                    File file = drataren.android.storage.file.FileHelper.save(directory,
                                            drataren.android.framework.helper.FileHelper.INSTANCE.getValidFileName(fileName),
                                            inputStream,
                                            cancellation);

                                    ref.set(file);
                                } catch (Throwable ex) {
                                    ex.printStackTrace();
                                }
                            },
                            size -> {
                                // One progress object is mutated and re-emitted for every size
                                // update, so subscribers that keep it see later values change.
                                progress.progressInBytes = size;
                                ((Subscriber) subscriber).onNext(progress);
                            });

                    HttpResult<File> result = new HttpResult<>(responseCode);
                    result.data = ref.get();

                    subscriber.onNext(result);

                    subscriber.onCompleted();
                } catch (Throwable ex) {
                    subscriber.onError(ex);
                }
            });
        }

        /**
         * Emits defaultValue instead of an error when the POST is not a success or cannot be
         * parsed.
         */
        public <T> Observable<T> post(final Type resultType, final String url, final String params, final T defaultValue) {
            return _executeNetworkAction(new NetworkAction<T>() {
                public T execute() throws Throwable {
                    return _post(resultType, url, params, defaultValue);
                }
            });
        }

        public Observable<HttpResult<String>> post(final String url, final String params) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                public HttpResult<String> execute() throws Throwable {
                    return _post(url, params);
                }
            });
        }

        public Observable<HttpResult<String>> post(final String url, final String params, final Map<String, String> header) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _post(url, params, header);
                }
            });
        }

        /**
         * Custom headers replace the defaults entirely; a null params sends no body.
         */
        public Observable<HttpResult<String>> put(String url, String params, Map<String, String> header) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                public HttpResult<String> execute() throws Throwable {
                    return _put(url, params, header);
                }
            });
        }

        public <T> Observable<T> put(final Type resultType, final String url, final String params, final T defaultValue) {
            return _executeNetworkAction(new NetworkAction<T>() {
                public T execute() throws Throwable {
                    return _put(resultType, url, params, defaultValue);
                }
            });
        }

        public Observable<HttpResult<String>> apiPostImage(final String url,
                                                           final Map<String, String> header,
                                                           final String absolutePath,
                                                           final int scaleToWidth,
                                                           final int scaleToHeight) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                public HttpResult<String> execute() throws Throwable {
                    return _apiPostImage(url,
                            header,
                            absolutePath,
                            scaleToWidth, scaleToHeight);
                }
            });
        }

        /**
         * Sends a Bitmap compressed to JPEG as the only part, with the stored token merged under
         * the caller's headers.
         */
        public Observable<HttpResult<String>> apiPostImage(final String url,
                                                           final Map<String, String> header,
                                                           final Bitmap bitmap,
                                                           final int scaleToWidth,
                                                           final int scaleToHeight) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                public HttpResult<String> execute() throws Throwable {
                    return _apiPostImage(url,
                            header,
                            bitmap,
                            scaleToWidth, scaleToHeight);
                }
            });
        }

        /**
         * Token-less POST whose body is always set from params.
         */
        public Observable<HttpResult<String>> postWithoutToken(final String url, final String params) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _postWithoutToken(url, params);
                }
            });
        }

        public Observable<HttpResult<String>> delete(final String url) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                public HttpResult<String> execute() throws Throwable {
                    return _delete(url);
                }
            });
        }

        /**
         * DELETE with an optional body, used where the server expects data on a delete.
         */
        public Observable<HttpResult<String>> delete(final String url, final String params) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                public HttpResult<String> execute() throws Throwable {
                    return _delete(url, params);
                }
            });
        }

        public Observable<HttpResult<String>> put(final String url) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _put(url);
                }
            });
        }

        public Observable<HttpResult<String>> put(final String url, final String params) {
            return _executeNetworkAction(new NetworkAction<HttpResult<String>>() {
                @Override
                public HttpResult<String> execute() throws Throwable {
                    return _put(url, params);
                }
            });
        }
    }

    /**
     * Single-method callback that lets lambdas and anonymous classes hand the private request
     * methods to either wrapper; declaring Throwable lets every failure reach the wrapper's
     * handler.
     */
    public interface NetworkAction<T> {
        T execute() throws Throwable;
    }

    /**
     * Status codes compared against in _processResult; TERMINATE_ACCOUNT_ERROR_CODE is also
     * checked in _ignoreProcessResult before any handling.
     */
    public static final int FORCE_UPDATE_ERROR_CODE = 410;
    public static final int MANDATORY_TASK_ERROR_CODE = 417;
    public static final int POLICY_ERROR_CODE = 406;
    public static final int INTERNAL_ERROR_CODE = 500;
    public static final int TERMINATE_ACCOUNT_ERROR_CODE = 401;
    public static final int FORCE_LOGOUT_CODE = 426;
    /**
     * Same text as the token header literal that the header builders above put into each request.
     */
    public static final String MOBILE_AUTH_TOKEN = "Mobile_AuthToken";
}
