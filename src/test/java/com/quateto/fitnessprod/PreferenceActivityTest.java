/*
 * Checks PreferenceActivity's four metric boxes. They start from the stored flags, and submit
 * writes Y or N per box to preferences, sends them to the fake server and opens Home. A refused
 * session token shows the server's status instead.
 */
package com.quateto.fitnessprod;

import static com.quateto.fitnessprod.AppTestSupport.app;
import static com.quateto.fitnessprod.AppTestSupport.logIn;
import static com.quateto.fitnessprod.AppTestSupport.server;
import static com.quateto.fitnessprod.AppTestSupport.waitForDialogMessage;
import static com.quateto.fitnessprod.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    private static final String MOBILE = "7654321098";

    private static CheckBox box(PreferenceActivity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void boxesStartFromTheFlagsAndSubmitStoresAndSendsThem() {
        logIn(MOBILE);
        PreferenceActivity preferences = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // For this login both boxes start unchecked.
        assertFalse(box(preferences, R.id.chkHp).isChecked());
        assertFalse(box(preferences, R.id.chkDistance).isChecked());

        box(preferences, R.id.chkHp).setChecked(true);
        box(preferences, R.id.chkDistance).setChecked(true);
        preferences.findViewById(R.id.btnPrefSubmit).performClick();

        waitForStart(preferences, HomeActivity.class);
        assertEquals("Y", SharedPreference.getStringPreference(app(), "HP"));
        // Boxes left untouched are stored as N.
        assertEquals("N", SharedPreference.getStringPreference(app(), "CAL"));
        assertEquals("Y", SharedPreference.getStringPreference(app(), "DIST"));
        assertEquals("N", SharedPreference.getStringPreference(app(), "MM"));
        // The server names the flags heart_point, calorie and distance, not HP, CAL and DIST.
        assertEquals("Y", server().user(MOBILE).get("heart_point").getAsString());
        assertEquals("N", server().user(MOBILE).get("calorie").getAsString());
        assertEquals("Y", server().user(MOBILE).get("distance").getAsString());
    }

    @Test
    public void refusedTokenShowsTheServersStatus() {
        server();
        AppTestSupport.loggedIn("preference.token@gmail.com");
        PreferenceActivity preferences = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // Under this login the move-minutes box starts checked, unlike the boxes above.
        assertTrue(box(preferences, R.id.chkMovMin).isChecked());
        preferences.findViewById(R.id.btnPrefSubmit).performClick();
        assertEquals("Invalid token. Please log in again", waitForDialogMessage());
    }
}
