/*
 * Fetches URLs and cookies from the backend and opens them in a web screen. refreshUrl and
 * obsCookieRequest map backend responses to a URL string or to a WebRequest holding a URL with a
 * parsed cookie, or an error. openWebRequestActivity subscribes to such an observable off the main
 * thread, shows progress meanwhile, and on the main thread starts one of two web activities with
 * the URL and cookie. loadDataToWebView renders an HTML string in a WebView.
 */
package drataren.workmates.shared.utilities;

import android.content.Context;
import android.util.Base64;
import android.webkit.WebView;

import java.net.UnknownHostException;

import drataren.workmates.R;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.WebRequest;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.WebRequestActivity;
import drataren.workmates.task.taskDetail.ui.TaskWebRequestActivity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WebRequestHelper {
    public static Observable<String> refreshUrl(final String url) {
        return NetworkHelper.rx_2.post(WebApiUrl.getRefreshUrl(), JsonHelper.getJsonString("url", url))
                .map(result -> {
                    if (result.isSuccess()) {
                        return result.data.replace("\"", "");
                    }

                    return null;
                });
    }

    public static Observable<WebRequest> obsCookieRequest(final String url) {
        return NetworkHelper.rx_2.post(WebApiUrl.getCookieUrl(), null)
                .map(result -> {
                    if (!result.isSuccess()) {
                        // A failure carries no URL or cookie, only the error. A success keeps the
                        // caller's URL and adds the parsed cookie.
                        return new WebRequest(null, null, NetworkHelper.getError(result));
                    } else {
                        return new WebRequest(url, CookieHelper.parseCookie(result.data), null);
                    }
                });
    }

    public static Subscription openWebRequestActivity(final Context context, final boolean isCenterViaRelatedToYou, final Observable<WebRequest> obsOpenUrl) {
        return openWebRequestActivity(context, null, isCenterViaRelatedToYou, obsOpenUrl);
    }

    public static Subscription openWebRequestActivity(final Context context, final String postId, final boolean isCenterViaRelatedToYou, final Observable<WebRequest> obsOpenUrl) {

        ///////// only open url when in online mode
        if (NetworkMessageHelper.isShowOffline()) {
            // When offline, nothing opens and no progress is shown; the returned subscription is
            // to a stream that emits a single null.
            return Observable.just(null).subscribe();
        }

        ///////// show progress bar
        UIHelper.showWorkingProgress(context);

        // The request runs on a new thread and the result is handled on the main thread, where UI
        // calls are allowed. The error path hides progress and shows a message, except for
        // UnknownHostException, which stays silent.
        return obsOpenUrl.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webRequest -> {
                    UIHelper.hideProgress();

                    // A null or invalid request shows the generic error instead of opening a page.
                    if (webRequest == null || !webRequest.isValid()) {
                        SnackBarMessage.showError(context.getResources().getString(R.string.generic_error_msg));
                        return;
                    }

                    // A post id selects the task web screen, which also receives the id; without
                    // one, the generic web screen opens.
                    if (StringHelper.isEmpty(postId)) {
                        ///////// show in web
                        WebRequestActivity.startActivity(context, webRequest.url, webRequest.cookie, isCenterViaRelatedToYou);
                    } else {
                        TaskWebRequestActivity.startActivity(context, webRequest.url, webRequest.cookie, isCenterViaRelatedToYou, postId);
                    }
                }, e -> {
                    ///////// hide progress bar
                    UIHelper.hideProgress();

                    ///////// Show error
                    if (!(e instanceof UnknownHostException))
                        SnackBarMessage.showError(context.getResources().getString(R.string.generic_error_msg));
                });
    }

    public static void loadDataToWebView(final WebView webView, final String data) {
        if (webView != null && data != null) {
            // Base64 lets loadData take the HTML without escaping characters such as '#' or '%'.
            // The bytes come from the platform default charset.
            final String base64String = Base64.encodeToString(data.getBytes(), Base64.NO_PADDING);
            webView.loadData(base64String, "text/html; charset=UTF-8;", "base64");
        }
    }
}
