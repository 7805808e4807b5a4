package app.internal.util.log;

import android.util.Log;

/** Debug logging. */
public class LogHelper {

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
