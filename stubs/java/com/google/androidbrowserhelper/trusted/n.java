/*
 * Stand-in for the browser helper library's launcher activity, which no registry here serves.
 * It opens the launcher's DEFAULT_URL meta-data in the browser; the browser itself is a host and
 * is not rebuilt.
 */
package com.google.androidbrowserhelper.trusted;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class n extends Activity {
    /** The launching URL, from the launcher's manifest meta-data. */
    protected Uri f() {
        try {
            Bundle metaData = getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            return Uri.parse(metaData.getString("android.support.customtabs.trusted.DEFAULT_URL"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_VIEW, f()));
    }
}
