/*
 * Holds OAuth client settings and the outcome of an Office sign-in in static fields. getLoginUrl
 * builds an authorization-code request URL from the client id, the resource and the configured
 * redirect URI, and getTokenUrl returns the token endpoint. addFormField writes one
 * multipart/form-data part to a writer. setOfficeInfo stores a token and an error, hasOffice is
 * true when either is set, and clearOfficeInfo wipes both.
 */
package drataren.workmates.account.business;

import java.io.PrintWriter;

import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class OfficeApp {
    //region constant.
    public static final String client_key = "YOUR_OFFICE_CLIENT_ID";

    /**
     * Not final, so assigning it changes the resource in every login URL built afterwards.
     */
    public static String resource_url = "https://graph.microsoft.com";

    public static final String secret_key = "YOUR_OFFICE_CLIENT_SECRET";
    public static final String LINE_FEED = "\r\n";
    //endregion

    //region private.
    private static String _accessToken;
    private static String _error;
    //endregion

    //region private.
    private static String getOfficeUrl() {
        return "https://login.microsoftonline.com/common/oauth2/authorize";
    }
    //endregion

    //region public.
    public static boolean hasOffice() {
        return !StringHelper.isEmpty(_accessToken) || !StringHelper.isEmpty(_error);
    }

    public static void clearOfficeInfo() {
        _error = null;
        _accessToken = null;
    }

    public static String getTokenUrl() {
        return "https://login.microsoftonline.com/common/oauth2/token";
    }

    public static String getError()
    {
        return _error;
    }

    public static String getLoginUrl() {
        StringBuilder sbLoginUrl = new StringBuilder();
        sbLoginUrl.append(getOfficeUrl());
        // Values are appended without URL encoding, so the client id, resource and redirect URL
        // must not contain characters that need escaping in a query string.
        sbLoginUrl.append("?response_type=code&prompt=refresh_session").append("&client_id=" + client_key)
        .append("&resource=").append(resource_url)
        .append("&redirect_uri=").append(ConfigHelper.INSTANCE.getRedirectUrl());

        return sbLoginUrl.toString();
    }

    public static void addFormField(PrintWriter writer, String charset, String boundary, String name, String value) {
        // Part layout is the boundary line, two headers, a blank line and the value, each ended by
        // CRLF. For boundary B and name code, the part starts with --B and then
        // Content-Disposition: form-data; name="code". No closing boundary is written here, and
        // flush sends the part at once.
        writer.append("--" + boundary).append(OfficeApp.LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(OfficeApp.LINE_FEED);
        writer.append("Content-Type: text/plain; charset=" + charset).append(OfficeApp.LINE_FEED);
        writer.append(OfficeApp.LINE_FEED);
        writer.append(value).append(OfficeApp.LINE_FEED);
        writer.flush();
    }

    public static String getAccessToken() {
        return _accessToken;
    }

    /**
     * Argument order is token then error, the reverse of the error-first order of
     * MercatorApp.setMercatorInfo.
     */
    public static void setOfficeInfo(String accessToken, String error) {
        _accessToken = accessToken;
        _error = error;
    }
    //endregion
}
