/*
 * Runs QGManager's MSA setup at process start, before the base Application's own onCreate.
 */
package com.selremex.game;

import android.app.Application;

import com.quickgamesdk.QGManager;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        QGManager.initMsa(this);
        super.onCreate();
    }
}
