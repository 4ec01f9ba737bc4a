/*
 * Checks that the app's manifest registers DelegationService for the trusted web activity service
 * intent, then that each extra command tried gets an answer marked unpaid. Service lookup goes
 * through Robolectric's package manager, restricted to this app's package.
 */
package com.teltavio.studioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DelegationServiceTest {
    @Test
    public void browserFindsTheServiceAndBillingAnswersUnpaid() {
        Intent bind = new Intent("android.support.customtabs.trusted.TRUSTED_WEB_ACTIVITY_SERVICE")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Returns null when nothing matches, so a missing manifest entry fails on the next line
        // with a NullPointerException rather than an assertion.
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveService(bind, 0);
        assertEquals(DelegationService.class.getName(), found.serviceInfo.name);

        DelegationService service = Robolectric.setupService(DelegationService.class);
        for (String command : new String[] {"getDetails", "acknowledge"}) {
            // getBoolean also yields false for an absent key, so containsKey is what proves an
            // explicit paid=false answer.
            Bundle answer = service.onExtraCommand(command, new Bundle());
            assertTrue(answer.containsKey("paid"));
            assertFalse(answer.getBoolean("paid"));
        }
    }
}
