// Stand-in for Firebase Analytics, which is not served here: it records nothing.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        // Returns a new object on each call, unlike Firebase, which hands out one shared instance.
        return new FirebaseAnalytics();
    }
}
