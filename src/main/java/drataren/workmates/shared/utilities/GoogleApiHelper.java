/*
 * Builds a contacts feed request URL from an account email and access token, asking for up to
 * 100000 entries as JSON, and fetches it through NetworkHelper.
 */
package drataren.workmates.shared.utilities;

import drataren.android.network.HttpResult;

public class GoogleApiHelper {
    /*
    * Load all contacts from google account
    * https://www.google.com/m8/feeds/contacts/$EMAIL/full?v=3.0&max-results=$MAX_RESULT&alt=json&access_token=$accessToken
    * */
    public static HttpResult<String> loadGoogleContact(String accessToken, String email) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://www.google.com/m8/feeds/contacts/");
        builder.append(email);
        builder.append("/full?v=3.0&max-results=100000&alt=json&access_token=");
        builder.append(accessToken);
        String url = builder.toString();
        return NetworkHelper.getExternalUrl(url, null);
    }
}
