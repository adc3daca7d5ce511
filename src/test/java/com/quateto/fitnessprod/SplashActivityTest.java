/*
 * Starts SplashActivity under Robolectric and checks which screen it opens next: the login screen
 * when nothing is stored, and the fingerprint screen once the LOGINSTATUS preference holds YES.
 */
package com.quateto.fitnessprod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String screenAfterStart() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getNextStartedActivity gives null when the splash started nothing, so a missing redirect
        // fails here with a NullPointerException rather than at the assertion.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newUserLandsOnTheMobileLogin() {
        assertEquals(LoginActivity.class.getName(), screenAfterStart());
    }

    @Test
    public void returningUserLandsOnTheCredentialCheck() {
        SharedPreference.setStringPreference(RuntimeEnvironment.getApplication(), "LOGINSTATUS", "YES");
        assertEquals(FingerPrintActivity.class.getName(), screenAfterStart());
    }
}
