/*
 * Launches LauncherActivity as the launcher entry point and checks three things: the app runs its
 * own Application class, startup fires a VIEW intent for the configured URL, and no screen
 * orientation is forced.
 */
package com.teltavio.studioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Test
    public void startOpensTheManifestUrlInTheBrowser() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        // Returns the intent the activity passed to startActivity during setup, or null if it
        // started none.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The comparison is exact on the string, so the configured URL must match character for
        // character, trailing slash included.
        assertEquals("http://localhost:8080/", opened.getDataString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }
}
