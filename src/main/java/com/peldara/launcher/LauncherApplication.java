package com.peldara.launcher;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Starts Firebase with the app, so FirebaseMessaging is ready for MainActivity and the push
 * service. On a phone this returns the app that FirebaseInitProvider already made.
 */
public class LauncherApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
