/*
 * Holds one process-wide error and redirect URL in static fields. setMercatorInfo sets both
 * together, clearMercatorInfo wipes both, and hasMercatorInfo is true when either is present.
 * getMercatorUrl wraps a GET of the configured URL, sent without a token, in an observable: each
 * subscription sends the request, emits the String result once and completes.
 */
package drataren.workmates.account.business;

import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class MercatorApp {
    private static String _error;
    private static String _redirectUrl;

    public static void clearMercatorInfo() {
        _error = null;
        _redirectUrl = null;
    }

    public static boolean hasMercatorInfo() {
        return !StringHelper.isEmpty(_redirectUrl) || !StringHelper.isEmpty(_error);
    }

    public static String getError() {
        return _error;
    }

    public static Observable<String> getMercatorUrl() {
        return Observable.create(subscriber ->{
            subscriber.onNext(NetworkHelper.getWithoutToken(String.class, WebApiUrl.getMercatorUrl(), ""));
            subscriber.onCompleted();
        });
    }

    public static String getRedirectUrl() {
        return _redirectUrl;
    }

    public static void setMercatorInfo(String error, String redirectUrl) {
        _error = error;
        _redirectUrl = redirectUrl;
    }
}
