/*
 * Login variant for the Mercator provider. When exchanging for an API token, it sends a redirect
 * URL instead of a provider access token.
 */
package drataren.workmates.account.action;

import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.utilities.JsonHelper;

public class MercatorLoginAction extends ThirdPartyLoginAction {
    private final  String _redirectUrl;
    public MercatorLoginAction(Type type, String redirectUrl) {
        // The third-party token is empty because the getData override below never sends it.
        super(type, "");
        _redirectUrl = redirectUrl;
    }

    @Override
    protected String getData() {
        // Keys pair with values by position, so the body carries provider "Mercator", the redirect
        // URL and the application id.
        return JsonHelper.getJsonString(
                new String[]{"provider", "redirectUrl", "androidAppId"},
                new String[]{"Mercator", _redirectUrl, ShareHelper.getApplicationId()}
        );
    }
}
