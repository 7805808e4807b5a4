package com.google.firebase;

import android.content.Context;

/** Stand-in for Firebase's FirebaseApp: the in-memory database needs no set-up. */
public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
