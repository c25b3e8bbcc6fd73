package drataren.workmates.account.business;

import drataren.workmates.account.model.AdpSystemType;
import drataren.workmates.account.model.AdpType;
import drataren.workmates.account.model.MarketType;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

/**
 * Holds the ADP access token or error obtained from the ADP authorization call.
 */
public class ADPApp {
    /**
     * The values are static, so there is one slot per process and each call to setADPInfo replaces
     * both fields.
     */
    private static String _accessToken;
    private static String _error;

    /**
     * Requests the ADP authorization url from the WebAPI.
     * @param adpType type of ADP system the user belongs to
     * @param adpSystemType ADP system
     * @param marketType market of the account
     * @return observable emitting the string returned by the authorization call
     */
    public static Observable<String> getADPUrl(AdpType adpType, AdpSystemType adpSystemType, MarketType marketType) {
        // The request runs when the observable is subscribed and on the subscribing thread,
        // because the call returns its result directly.
        return Observable.create(subscriber -> {
            String url = NetworkHelper.getWithoutToken(String.class, WebApiUrl.getADPAuthorizationUrl(adpType, adpSystemType, marketType), "");
            subscriber.onNext(url);
            subscriber.onCompleted();
        });
    }

    /**
     * Sets the ADP session info.
     * @param accessToken access token from the ADP authorization
     * @param error error from the ADP authorization
     */
    public static void setADPInfo(String accessToken, String error) {
        // Both fields are always overwritten, so passing a null error clears an earlier one.
        _accessToken = accessToken;
        _error = error;
    }

    /**
     * @return the stored access token
     */
    public static String getAccessToken() {
        return _accessToken;
    }

    /**
     * Any error in getting access token
     * @return that error
     */
    public static String getError() {
        return _error;
    }

    /**
     * Whether an access token or an error has been stored
     * @return true if either is not empty
     */
    public static boolean hasADPInfo() {
        // A stored error alone also makes this true, so callers must check getError before using
        // the token.
        return !StringHelper.isEmpty(_accessToken) || !StringHelper.isEmpty(_error);
    }

    public static void clearADPInfo() {
        _accessToken = _error = null;

    }
}
