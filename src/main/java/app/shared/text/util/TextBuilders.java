package app.shared.text.util;

import app.internal.util.log.LogHelper;

/** Small text helpers. */
public class TextBuilders {

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    /** Logs the error under the prefix and returns the line logged. */
    public static String describeError(String prefix, Exception e) {
        String text = prefix + e;
        LogHelper.log("Error", text);
        return text;
    }
}
