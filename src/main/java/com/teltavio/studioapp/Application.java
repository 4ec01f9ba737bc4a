/*
 * Application subclass whose onCreate only runs the platform's default setup.
 */
package com.teltavio.studioapp;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
