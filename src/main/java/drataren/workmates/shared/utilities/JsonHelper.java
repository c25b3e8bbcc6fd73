/*
 * Converts between JSON text and objects with Gson, and builds small JSON strings by hand. Each
 * deserialize method creates a fresh GsonBuilder per call and sets a Date handling, either one of
 * two adapters or a date pattern. On null or empty input, or on any parse exception, it returns
 * the given default instead of throwing. getJsonValue and getJsonObject read a parsed tree and
 * return an empty string or null on failure.
 */
package drataren.workmates.shared.utilities;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;

import drataren.android.framework.helper.LogHelper;

public class JsonHelper {

    /**
     * Deserialize String -> Object, dates read with GsonDateAdapter
     */
    public static <T> T deSerializeUTC(Type classOfT, String data, T defaultValue) {
        // Starts at the default, so empty input and exceptions both fall through to it. A null
        // parse result, such as the text null, is also replaced.
        T result = defaultValue;
        try {

            if (data != null && !data.isEmpty()) {
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(Date.class, new GsonDateAdapter());
                result = builder.create().fromJson(data, classOfT);
            }

            if (result == null) result = defaultValue;

        } catch (Exception e) {
            LogHelper.INSTANCE.error(e);
        }

        return result;
    }

    /**
     * Deserialize String -> Object, dates read with GsonUTCDateAdapter
     */
    public static <T> T deSerialize(Type classOfT, String data, T defaultValue) {
        // Unlike the other overloads, a null parse result, which Gson returns for the text null,
        // is returned as null rather than replaced by defaultValue.
        T result = defaultValue;
        try {

            if (data != null && !data.isEmpty()) {
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(Date.class, new GsonUTCDateAdapter());
                result = builder.create().fromJson(data, classOfT);
            }

        } catch (Exception e) {
            LogHelper.INSTANCE.error(e);
        }

        return result;
    }

    /**
     * Deserialize String -> Object with FieldNamingPolicy, dates read with GsonUTCDateAdapter
     */
    public static <T> T deSerialize(Type classOfT, String data, T defaultValue, FieldNamingPolicy fieldNamingPolicy) {
        T result = defaultValue;
        try {

            if (data != null && !data.isEmpty()) {
                GsonBuilder builder = new GsonBuilder();
                // The naming policy maps JSON keys to field names; LOWER_CASE_WITH_UNDERSCORES,
                // for instance, reads user_name into userName.
                result = builder.setFieldNamingPolicy(fieldNamingPolicy)
                        .registerTypeAdapter(Date.class, new GsonUTCDateAdapter())
                        .create()
                        .fromJson(data, classOfT);
            }

            if (result == null) result = defaultValue;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Deserialize String -> Object with dateFormat
     */
    public static <T> T deSerialize(String dateFormat, Type classOfT, String data, T defaultValue) {
        T result = defaultValue;
        try {

            if (data != null && !data.isEmpty()) {
                GsonBuilder builder = new GsonBuilder();
                // Dates follow the given SimpleDateFormat-style pattern instead of a registered
                // adapter.
                builder.setDateFormat(dateFormat);
                result = builder.create()
                        .fromJson(data, classOfT);
            }

            if (result == null) result = defaultValue;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Serialize Object -> String, dates written with GsonUTCDateAdapter
     */
    public static String serialize(Object object) {
        String result = null;

        // A null object yields null, not the text null.
        if (object == null) return result;

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new GsonUTCDateAdapter());
        result = builder.create().toJson(object);

        return result;
    }

    public static String getJsonString(String key, boolean value) {
        // The value is left unquoted so it stays a JSON boolean: key on with true gives {"on":
        // true}.
        return String.format("{\"%s\": %s}", key, String.valueOf(value));
    }

    public static String getJsonString(String key, String value) {
        // Key and value are placed between quotes exactly as given.
        return String.format("{\"%s\": \"%s\"}", key, value);
    }

    public static String getJsonString(String key1, String key2, String value1, String value2) {
        // Arguments list all keys first, then all values, but the output pairs key1 with value1
        // and key2 with value2.
        return String.format("{\"%s\": \"%s\", \"%s\": \"%s\"}", key1, value1, key2, value2);
    }

    public static String getJsonString(String key1, String key2, String key3,
                                       String value1, String value2, String value3) {
        return String.format("{\"%s\": \"%s\", \"%s\": \"%s\", \"%s\": \"%s\"}",
                key1, value1, key2, value2, key3, value3);
    }

    public static String getJsonString(String[] keys, String[] values) {

        // Null or mismatched arrays yield null rather than an empty object.
        if (keys == null || values == null || keys.length != values.length) {
            return null;
        }

        int count = keys.length;

        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < count; i++) {
            String key = keys[i];
            String value = values[i];
            // Pairs with a null key or null value are skipped: keys a and b with values 1 and null
            // give {"a":"1"}.
            if (key != null && value != null) {
                // The builder holds only the opening brace until the first pair, so a length above
                // 1 means a comma is needed.
                if (json.length() > 1) {
                    json.append(",");
                }
                json.append("\"").append(key).append("\":").append("\"").append(value).append("\"");
            }
        }
        json.append("}");

        return json.toString();
    }

    /**
     * Key ids with values x and y gives {"ids": ["x", "y"]}; an empty collection gives an empty
     * array.
     */
    public static String getJsonString(String key, Collection<String> values) {
        StringBuilder json = new StringBuilder("{\"");

        json.append(key).append("\": [");

        int index = 0;
        for (String value : values) {
            if (index > 0) {
                json.append(", ");
            }

            json.append("\"").append(value).append("\"");
            index++;
        }

        json.append("]}");

        return json.toString();
    }

    public static String getJsonValue(String json, String key) {
        if (StringHelper.isEmpty(json)) {
            return "";
        }

        try {
            // Any failure is caught and yields the empty string. This covers a missing key, where
            // get returns null, as well as a non-object root or a value that is not a primitive.
            return new JsonParser().parse(json).getAsJsonObject().get(key).getAsString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static JsonObject getJsonObject(String json) {
        if (StringHelper.isEmpty(json)) {
            return null;
        }

        try {
            // Returns null for invalid JSON or for a root that is not an object.
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
