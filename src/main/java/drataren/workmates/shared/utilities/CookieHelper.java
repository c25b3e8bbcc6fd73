/*
 * Turns a JSON cookie description into a single cookie string. Each entry of the "cookies" object
 * is written as key=value, followed by the path and domain. For example,
 * {"cookies":{"a":"1"},"path":"/","domain":"x"} becomes "a=1; path=/; domain=x;". The result is
 * null when JsonHelper gives no object, or when a field is missing or not a string, since that
 * exception is logged and swallowed.
 */
package drataren.workmates.shared.utilities;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import drataren.android.framework.helper.LogHelper;

public class CookieHelper {
    //region PUBLIC METHODS
    public static String parseCookie(String cookieText) {
        String cookieValue = null;

        JsonObject cookieJsonObject = JsonHelper.getJsonObject(cookieText);
        if (cookieJsonObject != null) {
            try {
                StringBuilder sb = new StringBuilder();

                // Entries are written in the JSON object's own order, each one ending with "; ".
                for (Map.Entry<String, JsonElement> entry : cookieJsonObject.getAsJsonObject("cookies").entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue().getAsString();
                    sb.append(key).append("=").append(value).append("; ");
                }

                sb.append("path=").append(cookieJsonObject.get("path").getAsString())
                        .append("; domain=").append(cookieJsonObject.get("domain").getAsString())
                        .append(";");

                cookieValue = sb.toString();
            } catch (Exception e) {
                LogHelper.INSTANCE.error(e);
                cookieValue = null;
            }
        }

        return cookieValue;
    }
    //endregion
}
