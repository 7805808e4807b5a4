package androidx.core.app;

import android.app.Activity;

/** Stand-in for AndroidX's ActivityCompat: the one call the app makes, handed to the Activity. */
public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
