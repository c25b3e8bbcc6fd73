/*
 * Immutable holder of a URL, a cookie and an error text; isValid is true only when both URL and
 * cookie are non-empty, whatever the error holds.
 */
package drataren.workmates.shared.model;

import drataren.workmates.shared.utilities.StringHelper;

public class WebRequest {

    public final String url;
    public final String error;
    public final String cookie;

    public WebRequest(String url, String cookie, String error) {
        this.url = url;
        this.cookie = cookie;
        this.error = error;
    }

    public boolean isValid() {
        return !StringHelper.isEmpty(url) && !StringHelper.isEmpty(cookie);
    }
}
