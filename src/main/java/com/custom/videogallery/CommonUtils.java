/*
 * Holds static values shared across screens, and small helpers: the recommended-apps base URL,
 * finishing an activity on back, and showing short toasts.
 */
package com.custom.videogallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

/**
 * Helpers and values shared by the screens. MainActivity sets typeface and the screen size.
 */
public class CommonUtils {
    public static Typeface typeface;
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Base URL of the recommended-apps service, ending in "/": the system property apps.base.url.
     */
    public static String getBaseUrl() {
        // The property is read on every call, so setting or clearing it takes effect at once;
        // MainActivityTest uses this to point requests at its local server.
        return System.getProperty("apps.base.url", "http://localhost:8080/");
    }

    public static void handleBackPressed(Activity activity) {
        activity.finish();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
