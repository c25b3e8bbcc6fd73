/*
 * Writes info, warning and error messages to the Android log, either through an instance whose tag
 * is fixed once at construction or through static methods that build the tag on every call. Both
 * routes share the same tag and message builders.
 */
package drataren.android.utils;

import android.util.Log;

public class MyLog {

    private String _tagName;

    public MyLog(Object tag) {
        _tagName = _buildTag(tag);
    }


    public void i(Object... message) {
        Log.i(_tagName, _buildMessage(message));
    }

    public void w(Object... message) {
        Log.w(_tagName, _buildMessage(message));
    }

    public void e(Object... message) {
        Log.e(_tagName, _buildMessage(message));
    }


    public static void info(Object objectOrTag, Object... message) {
        Log.i(_buildTag(objectOrTag), _buildMessage(message));
    }

    public static void warn(Object objectOrTag, Object... message) {
        Log.w(_buildTag(objectOrTag), _buildMessage(message));
    }

    public static void error(Object objectOrTag, Object... message) {
        Log.e(_buildTag(objectOrTag), _buildMessage(message));
    }


    /**
     * The tag includes the name of the thread that builds it, so an instance's tag keeps its
     * constructor's thread rather than the thread of later calls. A non-String tag object must not
     * be null, and it gives its class name after the last dot, for example a.b.Foo gives Foo.
     */
    private static String _buildTag(Object objectOrTag) {
        String tagName;
        if (objectOrTag instanceof String) {
            tagName = (String) objectOrTag;
        } else {
            // simple class name
            tagName = objectOrTag.getClass().getName();
            tagName = tagName.substring(tagName.lastIndexOf('.') + 1);
        }

        return String.format("myLog-%s-%s", Thread.currentThread().getName(), tagName);
    }

    /**
     * Joins the values with single spaces and prints null as "null"; an empty array or all-empty
     * output gives " ", so the result is never empty.
     */
    private static String _buildMessage(Object... params) {
        StringBuilder message = new StringBuilder();

        if (params != null && params.length > 0) {
            for (Object param : params) {
                message.append(message.length() > 0 ? " " : "");
                message.append(String.valueOf(param));
            }
        }

        return message.length() != 0 ? message.toString() : " ";
    }
}
