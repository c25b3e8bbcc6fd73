/*
 * Wraps the app's HTTP request classes in blocking calls, RxJava Observables and background-thread
 * helpers that add auth headers, log timing and turn non-success responses into exceptions. Each
 * public call passes a lambda that builds the request; the private raw execute runs it with a
 * StringReceiver, and processResult sorts out failures. Typed variants then deserialize the body
 * with JsonHelper. Failures are logged, recorded for DebugActivity, and thrown or sent to the
 * emitter. syncPaging keeps calling get for page after page until the server reports no items left
 * or the URL builder returns null.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.Date
import java.util.TimeZone

import drataren.android.framework.database.store.EntityBase
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IFunction0
import drataren.android.framework.function.IFunction2
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.LogHelper
import drataren.android.framework.helper.ThreadHelper
import drataren.android.framework.network.receiver.HttpResult
import drataren.android.framework.network.receiver.StringReceiver
import drataren.android.framework.network.request.DeleteRequest
import drataren.android.framework.network.request.GetRequest
import drataren.android.framework.network.request.HttpRequest
import drataren.android.framework.network.request.PostRequest
import drataren.android.framework.network.request.PutRequest
import drataren.workmates.account.store.AuthenticationStore
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.share.exception.ApiException
import drataren.workmates.kotlin.share.exception.JsonParseException
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.model.ErrorModel
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.shared.infrastructure.framework.ActivityStartup
import drataren.workmates.shared.model.DebugModel
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.ui.activity.DebugActivity
import drataren.workmates.shared.utilities.ActivityHelper
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.workmates.shared.utilities.UIHelper

object NetworkHelper {
    /**
     * Compared against by isTerminate, so a 401 response code counts as a terminated account.
     */
    private const val TERMINATE_ACCOUNT_ERROR_CODE = 401

    /**
     * Every error is logged, but the generic snackbar appears only for ApiException (5xx
     * responses) and only when ConfigHelper.isTestApp() is true.
     */
    private fun processError(throwable: Throwable?){
        LogHelper.error(throwable)
        if (throwable is ApiException && ConfigHelper.isTestApp()) {
            SnackBarMessage.showGenericError()
        }
    }

    /**
     * Called only on failure paths, so DebugActivity collects the URL, raw body and status code of
     * failed calls.
     */
    private fun addDebug(url: String?, result: HttpResult<String>) {
        DebugActivity.addDebug(DebugModel(url, result.data, result.code))
    }

    /**
     * Returns null on success. Otherwise the body is parsed as ErrorModel, and any other failure
     * code becomes a PermissionException that carries the raw body. For example, 503 gives
     * ApiException, while 403, 404 or 417 give PermissionException.
     */
    private fun processResult(result: HttpResult<String>): Throwable? {
        if (result.isSuccess) return null

        val model = JsonHelper.deSerialize<ErrorModel>(
            ErrorModel::class.java, result.data
        )
        // A 417 response is also handed to ActivityHelper.processMandatory, and a
        // PermissionException is still returned for it.
        if (result.code == 417) {
            ActivityHelper.processMandatory(model?.error)
        }

        return if (result.code in 500..599) ApiException(result.code, model)
        else PermissionException(result.code, result.data, model)
    }

    private fun <T> parseResult(result: HttpResult<String>, type: Type): T? {
        return JsonHelper.deSerialize<T>(type, result.data)
    }

    /**
     * Typed blocking path. A classified error is logged, recorded and thrown. A body that
     * deserializes to null raises JsonParseException, so a normal return always carries a parsed
     * value.
     */
    private fun <T> execute(
        url: String,
        type: Type,
        action: IFunction0<out HttpRequest>
    ): T {
        val result = execute(url, action)
        val error = processResult(result)
        if (error != null) {
            processError(error)
            addDebug(url, result)
            throw error
        } else {
            return parseResult<T>(result, type) ?: throw JsonParseException()
        }
    }

    /**
     * Measures elapsed milliseconds around the request for the log line. If the builder returns
     * null or execute yields no result, a plain Exception is thrown.
     */
    private fun execute(url: String, action: IFunction0<out HttpRequest>): HttpResult<String> {
        val currentDate = Date().time
        val result = action.call()?.execute(StringReceiver())
        if (null != result) {
            LogHelper.info("URL: ", url, "RESPONSE: " + result.code, "TIME: " + (Date().time - currentDate))
            return result
        }
        throw Exception()
    }

    /**
     * Typed emitter bridge. Every throwable, including classified HTTP errors and
     * JsonParseException, goes to tryOnError, which does not rethrow when the downstream has
     * already been disposed.
     */
    private fun <T> execute(
        emitter: ObservableEmitter<T>,
        url: String,
        type: Type,
        action: IFunction0<out HttpRequest>
    ) {
        try {
            val result = execute<T>(url, type, action)

            if(result != null){
                emitter.onNext(result)
                emitter.onComplete()
            } else {
                emitter.onError(JsonParseException())
            }

        } catch (e: Throwable) {
            emitter.tryOnError(e)
        }
    }

    /**
     * Same failure handling as the typed execute, but on success it returns the raw HttpResult
     * instead of deserializing it.
     */
    private fun executeError(
        url: String,
        action: IFunction0<out HttpRequest>
    ): HttpResult<String> {
        val result = execute(url, action)
        val error = processResult(result)
        if (error != null) {
            processError(error)
            addDebug(url, result)
            throw error
        }
        return result
    }

    /**
     * Raw emitter bridge. A classified error returns early, so onNext is never called for a failed
     * response. Transport exceptions from the raw execute are logged through processError before
     * being emitted.
     */
    private fun execute(
        emitter: ObservableEmitter<HttpResult<String>>,
        url: String,
        action: IFunction0<out HttpRequest>
    ) {
        try {
            val result = execute(url, action)
            val error = processResult(result)
            if (error != null) {
                processError(error)
                addDebug(url, result)
                emitter.tryOnError(error)
                return
            }
            emitter.onNext(result)
            emitter.onComplete()
        } catch (e: Throwable) {
            processError(e)
            emitter.tryOnError(e)
        }
    }

    /**
     * Prefers the token held by AuthStore and falls back to AuthenticationStore when that is null.
     */
    fun header(): HashMap<String, String> {
        return header(AuthStore.instance.apiToken ?: AuthenticationStore.getApiToken())
    }

    /**
     * header() builds a fresh map, so adding gzip here does not change the headers of other calls.
     */
    fun gzipHeader():HashMap<String, String>{
        return header().apply {
            this["Accept-Encoding"] ="gzip"
        }
    }

    /**
     * Without an AuthStore token this returns an empty map. Even with a token it sets no JSON,
     * device or language headers, only a blank Accept-Encoding and the token.
     */
    fun downloadHeader(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            AuthStore.instance.apiToken?.let {
                this["Accept-Encoding"] = ""
                this["Mobile_AuthToken"] = it
            }
        }
    }

    /**
     * With a null token the User-Agent, auth token and time zone headers are left out. The device
     * identifier (when known), accept-language, and JSON Accept and Content-Type headers are added
     * in every case.
     */
    fun header(token: String?): HashMap<String, String> {
        val appId = ActivityStartup.appIdentifierId
        val headers = HashMap<String, String>()
        if (token != null) {
            val userAgent = ActivityStartup.userAgent
            if (userAgent?.isNotEmpty() == true) {
                headers["User-Agent"] = userAgent
            }
            headers["Mobile_AuthToken"] = token
            headers["Mobile_ClientTimeZone"] = TimeZone.getDefault().id
        }
        appId?.let { headers["Mobile_DeviceIdentifier"] = it }
        ShareHelper.addAcceptLanguage(headers)
        headers["Accept"] = "application/json"
        headers["Content-Type"] = "application/json"
        return headers
    }

    /**
     * Uses the raw execute rather than executeError, so error status codes come back in the
     * HttpResult instead of being thrown.
     */
    fun put(url: String, data: String?): HttpResult<String> = execute(url) {
        PutRequest(url, header(), data)
    }

    /**
     * Throws the classified exception on error status and JsonParseException on an unparseable
     * body.
     */
    fun <T> put(url: String, type: Type, data: String?): T = execute(url, type) {
        PutRequest(url, header(), data)
    }

    fun <T> post(url: String, type: Type, data: String?): T = execute(url, type) {
        PostRequest(url, header(), data)
    }

    /**
     * Follows 301, 302 and 303 redirects by reading Location, disconnecting, and opening a new
     * connection, until a response is not one of those codes. Reading responseCode sends the
     * request, and a non-HTTP connection is returned unchanged.
     */
    @Throws(IOException::class)
    fun handleConnection(connection: URLConnection?): URLConnection? {
        if(connection == null) return null
        var con = connection
        var redirect = false
        val visited = HashSet<String>()
        do {
            redirect = false
            if (con is HttpURLConnection) {
                val statusCode = con.responseCode
                redirect = statusCode == HttpURLConnection.HTTP_MOVED_PERM
                        || statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || statusCode == HttpURLConnection.HTTP_SEE_OTHER
                if (redirect) {
                    // get redirected url from "location" header field
                    val newUrl = con.getHeaderField("Location")
                    // open the new connnection again
                    con.disconnect()
                    // Each redirect target is recorded, so a repeat throws. For example, A→B, B→A,
                    // A→B adds B, then A, then fails on B.
                    if (!visited.add(newUrl)) throw IOException("Redirect loop at $newUrl")
                    con = URL(newUrl).openConnection()
                }
            }
        } while (redirect)

        return con
    }

    /**
     * Runs on a background thread and swallows any throwable after logging it. finish always runs
     * on the main thread and receives null when the call failed.
     */
    fun <R> executeSilent(execute: IFunction0<out R>, finish: IAction1<in R?>) {
        ThreadHelper.runBackground {
            var result: R? = null
            try {
                result = execute.call()
            } catch (e: Throwable) {
                LogHelper.error(e)
            } finally {
                ThreadHelper.runMain {
                    finish.call(result)
                }
            }
        }
    }

    /**
     * Throws the classified exception for any non-success response, unlike the raw put overloads.
     */
    fun get(
        url: String,
        header: Map<String, String>? = null
    ): HttpResult<String> = executeError(url) {
        GetRequest(url, header ?: NetworkHelper.header())
    }

    fun <T> get(url: String, type: Type, header: Map<String, String>? = null): T?
            = execute(url, type) {
        GetRequest(url, header ?: NetworkHelper.header())
    }

    /**
     * Turns every failure into a null return. Only Exception subclasses reach the error callback;
     * other throwables yield null silently.
     */
    fun <T> executeGet(
        url: String,
        type: Type,
        error: IAction1<in Exception>? = null
    ): T? {
        return try {
            get<T>(url, type)
        } catch (ex: Throwable) {
            (ex as? Exception)?.let {
                error?.call(it)
            }
            null
        }
    }

    /**
     * When the offline check is true this returns at once, without showing progress or calling
     * finish. Otherwise progress is shown and finish always runs on the main thread after it is
     * hidden, with null if the call threw.
     */
    fun <R> executeNetwork(
        context: Context,
        execute: IFunction0<out R>,
        finish: IAction1<in R?>
    ) {
        if (NetworkMessageHelper.isShowOffline()) return
        UIHelper.showProgress(context)
        ThreadHelper.runBackground {
            var result: R? = null
            try {
                result = execute.call()
            } catch (e: Throwable) {
                try {
                    // PermissionException shows the server's error code and message through
                    // ShareHelper.getError; every other failure gets the generic message.
                    when (e) {
                        is PermissionException -> {
                            SnackBarMessage.showError(
                                ShareHelper.getError(context,
                                    e.error?.error, e.error?.errorMessage)
                            )
                        }

                        else -> {
                            SnackBarMessage.showGenericError()
                        }
                    }
                } finally {
                    // Placed in finally so the progress is hidden and finish is called even if
                    // showing the snackbar throws.
                    ThreadHelper.runMain {
                        UIHelper.hideProgress()
                        finish.call(result)
                    }
                }
                // Stops the background block here so finish is not called a second time below.
                return@runBackground
            }
            ThreadHelper.runMain {
                UIHelper.hideProgress()
                finish.call(result)
            }
        }
    }

    /**
     * Like the two-argument put, this returns error responses instead of throwing them; a null
     * header falls back to header().
     */
    fun put(url: String, data: String?, header: Map<String, String>? = null): HttpResult<String> =
        execute(url) {
            PutRequest(url, header ?: NetworkHelper.header(), data)
        }

    fun post(
        url: String,
        data: String?,
        header: Map<String, String>? = null
    ): HttpResult<String> = executeError(url) {
        PostRequest(url, header ?: NetworkHelper.header(), data)
    }

    fun delete(
        url: String,
        data: String?,
        header: Map<String, String>? = null
    ): HttpResult<String> = executeError(url) {
        DeleteRequest(url, header ?: NetworkHelper.header(), data)
    }

    fun <T> post(
        url: String,
        type: Type,
        data: String?,
        header: Map<String, String>? = null
    ): T? = execute(url, type) {
        PostRequest(url, header ?: NetworkHelper.header(), data)
    }

    /**
     * Two modes. With last given, each next URL gets the newest lastUpdatedOn seen as its
     * timestamp. With last null, the id of the previous page's last item is passed instead.
     * Returns that newest date together with every collected item. For example, with last=1000 and
     * a first page whose lastUpdatedOn is 2000 and itemsLeft is true, the next call is func(null,
     * 2000).
     */
    fun <T : EntityBase<*>?> syncPaging(
        last: Long?, type: Type, func: IFunction2<in String?, in Long?, String?>
    ): Pair<Date?, ArrayList<T?>> {

        var isTimeStamp = last != null
        var params = when(last){null -> null else -> Date(last).time}
        var lastId: String? = null
        var loadMore = true
        val result = ArrayList<T?>()
        var lastUpDate: Date? = when(last){
            null -> null
            else -> Date(last)
        }
        while (loadMore) {
            val url = func.call(lastId, params) ?: break
            // Uses the typed get, so an error status throws out of the loop and items gathered so
            // far are lost. type must describe the whole PagingModel, not a single item.
            val info = get<PagingModel<T>>(url, type) ?: break
            loadMore = info.itemsLeft
            result.addAll(info.items)
            // lastUpDate advances only when DateHelper.before reports the page's date as later,
            // keeping the greatest date seen.
            if (DateHelper.before(
                    lastUpDate,
                    info.lastUpdatedOn
                )
            ) lastUpDate = info.lastUpdatedOn

            if(!isTimeStamp){
                lastId = info.items?.lastOrNull()?.id as String?
            } else{
                params = lastUpDate?.time
            }
        }
        return Pair(lastUpDate, result)
    }

    /**
     * The request runs on every subscription, on whatever thread subscribes. Each subscriber
     * therefore sends its own request and gets one HttpResult or an error.
     */
    fun obsGet(
        url: String, header: Map<String, String>? = null
    ): Observable<HttpResult<String>> = Observable.create<HttpResult<String>> {
        execute(it, url) {
            GetRequest(
                url, header ?: NetworkHelper.header()
            )
        }
    }

    fun obsDelete(
        url: String, header: Map<String, String>? = null
    ): Observable<HttpResult<String>> = Observable.create<HttpResult<String>> {
        execute(it, url) {
            DeleteRequest(
                url, header ?: NetworkHelper.header(), null
            )
        }
    }

    fun obsPut(
        url: String, data: String?, header: Map<String, String>? = null
    ): Observable<HttpResult<String>> = Observable.create<HttpResult<String>> {
        execute(it, url) {
            PutRequest(
                url, header ?: NetworkHelper.header(), data
            )
        }
    }

    fun obsPost(
        url: String, data: String?, header: Map<String, String>? = null
    ): Observable<HttpResult<String>> = Observable.create<HttpResult<String>> {
        execute(it, url) {
            PostRequest(
                url, header ?: NetworkHelper.header(), data
            )
        }
    }

    fun obsDelete(
        url: String, data: String?, header: Map<String, String>? = null
    ): Observable<HttpResult<String>> = Observable.create<HttpResult<String>> {
        execute(it, url) {
            DeleteRequest(
                url, header ?: NetworkHelper.header(), data
            )
        }
    }

    /**
     * Typed Observable variants emit exactly one deserialized value and then complete, or emit the
     * classified error or JsonParseException.
     */
    fun <T> obsDelete(
        url: String, type: Type, header: Map<String, String>? = null

    ): Observable<T> = Observable.create<T> {
        execute(it, url, type) {
            DeleteRequest(
                url, header ?: NetworkHelper.header(), null
            )
        }
    }

    fun <T> obsPut(
        url: String, data: String?, type: Type, header: Map<String, String>? = null
    ): Observable<T> = Observable.create<T> {
        execute(it, url, type) {
            PutRequest(
                url, header ?: NetworkHelper.header(), data
            )
        }
    }

    fun <T> obsPost(
        url: String, data: String?, type: Type, header: Map<String, String>? = null
    ): Observable<T> = Observable.create<T> {
        execute(it, url, type) {
            PostRequest(
                url, header ?: NetworkHelper.header(), data
            )
        }
    }

    fun <T> obsGet(
        url: String, type: Type, header: Map<String, String>? = null
    ): Observable<T> = Observable.create<T> {
        execute(it, url, type) {
            GetRequest(
                url, header ?: NetworkHelper.header()
            )
        }
    }

    /**
     * True only for 401, the code stored in TERMINATE_ACCOUNT_ERROR_CODE.
     */
    fun isTerminate(code: Int) = code == TERMINATE_ACCOUNT_ERROR_CODE
}
