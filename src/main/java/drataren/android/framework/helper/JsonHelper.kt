/*
 * Converts objects to and from JSON with Gson, registering StoreConfig.dateSerializer so Date
 * values go through it in both directions. It also builds small flat JSON object strings by text
 * formatting. Serialize and deSerialize catch any failure, log it and return null, so a null
 * result means either null input or an error. In the multi-value jsonString overloads every value
 * is placed inside quotes, and a null value becomes the quoted text "null" rather than a JSON
 * null.
 */
package drataren.android.framework.helper

import com.google.gson.GsonBuilder
import drataren.android.framework.StoreConfig
import java.lang.reflect.Type
import java.util.Date

object JsonHelper {

    /**
     * Convert object to json string
     * @param value is object value
     */
    fun serialize(value: Any?): String? {
        return try {
            if (value != null)
                // A new Gson instance is built on each call; a null value returns null instead of
                // the text "null".
                GsonBuilder().registerTypeAdapter(Date::class.java, StoreConfig.dateSerializer).create().toJson(value)
            else null
        } catch (e: Throwable) {
            LogHelper.error(e)
            null
        }
    }

    /**
     * Convert json string to object
     * @param json is json string
     * @param type is type of object
     */
    fun <T> deSerialize(type: Type, json: String?): T? {
        return try {
            if (json == null) {
                return null
            } else {
                // Taking a reflect Type lets callers pass generic types, such as a parameterized
                // list; the result is returned as T without a checked cast.
                GsonBuilder().registerTypeAdapter(Date::class.java, StoreConfig.dateSerializer).create().fromJson<T>(json, type)
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
            null
        }
    }

    /**
     * Example: ("a","b","c","d","1",null,"3","4") gives {"a": "1", "b": "null", "c": "3", "d":
     * "4"}.
     */
    fun jsonString(prop1: String, prop2: String, prop3: String, prop4: String, value1: String?, value2: String?, value3: String?, value4: String?): String {
        return String.format("{\"%s\": \"%s\", \"%s\": \"%s\", \"%s\": \"%s\", \"%s\": \"%s\"}",
                prop1, value1 ?: "null",
                prop2, value2 ?: "null",
                prop3, value3 ?: "null",
                prop4, value4 ?: "null")
    }

    fun jsonString(prop1: String, prop2: String, prop3: String, prop4: String, prop5: String, value1: String?, value2: String?, value3: String?, value4: String?, value5: String?): String {
        return String.format("{\"%s\": \"%s\", \"%s\": \"%s\", \"%s\": \"%s\", \"%s\": \"%s\", \"%s\": \"%s\"}",
                prop1, value1 ?: "null",
                prop2, value2 ?: "null",
                prop3, value3 ?: "null",
                prop4, value4 ?: "null",
                prop5, value5 ?: "null")
    }

    fun jsonString(prop1: String, prop2: String, prop3: String, value1: String?, value2: String?, value3: String?): String {
        return String.format("{\"%s\": \"%s\", \"%s\": \"%s\", \"%s\": \"%s\"}",
                prop1, value1 ?: "null",
                prop2, value2 ?: "null",
                prop3, value3 ?: "null")
    }

    /**
     * Unlike the three-, four- and five-pair overloads, these values are non-null.
     */
    fun jsonString(prop1: String, prop2: String, value1: String, value2: String): String {
        return String.format("{\"%s\": \"%s\", \"%s\": \"%s\"}",
                prop1, value1,
                prop2, value2)
    }

    fun jsonString(prop1: String, value1: String): String {
        return String.format("{\"%s\": \"%s\"}", prop1, value1)
    }

    /**
     * value1 is inserted without quotes, so it must already be JSON text; ("items", "[1,2]") gives
     * {"items": [1,2]}.
     */
    fun jsonListString(prop1: String, value1: String): String {
        return String.format("{\"%s\": %s}", prop1, value1)
    }
}
