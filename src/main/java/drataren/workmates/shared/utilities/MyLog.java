/*
 * Writes to the Android log under tags prefixed with myLog., either through instance methods bound
 * to one tag or through static methods that take the tag on each call.
 */
package drataren.workmates.shared.utilities;

import android.util.Log;

public class MyLog {

    private String _tagName;

    public MyLog(Object tagName) {
        _tagName = _buildTag(tagName);
    }

    public void i(Object... messages) {
        Log.i(_tagName, _buildMessage(messages));
    }

    public void w(Object... messages) {
        Log.w(_tagName, _buildMessage(messages));
    }

    public void e(Object... messages) {
        Log.e(_tagName, _buildMessage(messages));
    }

    public static void info(Object tagName, Object... messages) {
        Log.i(_buildTag(tagName), _buildMessage(messages));
    }

    public static void warn(Object tagName, Object... messages) {
        Log.w(_buildTag(tagName), _buildMessage(messages));
    }

    public static void error(Object tagName, Object... messages) {
        Log.e(_buildTag(tagName), _buildMessage(messages));
    }

    private static String _buildTag(Object tag) {
        // A String is used as the tag name itself, any other object gives its class's simple name,
        // and null gives an empty name. So new MyLog(this) inside a class Foo logs as myLog.Foo.
        String tagName = tag instanceof String ? (String) tag : tag != null ? tag.getClass().getSimpleName() : "";

        return "myLog." + tagName;
    }

    private static String _buildMessage(Object... messages) {

        StringBuilder builder = new StringBuilder();
        if (messages != null) {
            for (Object message : messages) {

                // Messages are joined with single spaces, and null becomes empty text. A separator
                // is added once the builder is non-empty, so "a", null, 3 gives "a  3" with two
                // spaces.
                builder.append(builder.length() > 0 ? " " : "")
                       .append(message == null ? "" : message.toString());
            }
        }

        return builder.toString();
    }
}
