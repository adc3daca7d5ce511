package com.quateto.fitnessprod;

import static com.quateto.fitnessprod.AppTestSupport.MOBILE;
import static com.quateto.fitnessprod.AppTestSupport.app;
import static com.quateto.fitnessprod.AppTestSupport.logIn;
import static com.quateto.fitnessprod.AppTestSupport.server;
import static com.quateto.fitnessprod.AppTestSupport.serverDown;
import static com.quateto.fitnessprod.AppTestSupport.waitForDialogMessage;
import static com.quateto.fitnessprod.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintActivityTest {

    /**
     * The request code the activity uses for the credential prompt; nextRequestCode skips other
     * started screens until it meets this one.
     */
    private static final int CREDENTIAL = 241;

    /**
     * Reads the stored token, whose preference key is itself a string resource.
     */
    private static String token() {
        return SharedPreference.getStringPreference(app(), app().getString(R.string.token));
    }

    /**
     * Marks the lock screen secure on both keyguard checks, so the activity shows the credential
     * prompt instead of going straight on.
     */
    private static void lockScreenIsSecure() {
        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
    }

    /**
     * Drains started-for-result screens until one with code 241 appears. It returns -1 when none
     * is left, so a missing prompt fails the assertion instead of looping forever.
     */
    private static int nextRequestCode(Activity activity) {
        while (true) {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next == null || next.requestCode == CREDENTIAL) {
                return next == null ? -1 : next.requestCode;
            }
        }
    }

    @Test
    public void confirmedCredentialRefreshesTheTokenAndOpensHome() {
        logIn(MOBILE);
        String oldToken = token();
        lockScreenIsSecure();
        FingerPrintActivity check = Robolectric.buildActivity(FingerPrintActivity.class).setup().get();
        assertEquals(CREDENTIAL, nextRequestCode(check));

        // Simulates the user confirming the credential.
        check.onActivityResult(CREDENTIAL, Activity.RESULT_OK, null);

        waitForStart(check, HomeActivity.class);
        // The refresh must store a new token, equal to the one the service now holds for this
        // mobile number, while preferences such as CAL keep the values the login stored.
        assertNotEquals(oldToken, token());
        assertEquals(server().user(MOBILE).get("token").getAsString(), token());
        assertEquals("Y", SharedPreference.getStringPreference(app(), "CAL"));
    }

    /**
     * Without a secure lock, no prompt is started and the activity opens HomeActivity directly.
     */
    @Test
    public void withoutASecureLockTheCheckPostsAtOnce() {
        logIn(MOBILE);
        FingerPrintActivity check = Robolectric.buildActivity(FingerPrintActivity.class).setup().get();
        waitForStart(check, HomeActivity.class);
    }

    @Test
    public void cancelledPromptShowsTheFailureAndReloginPromptsAgain() {
        lockScreenIsSecure();
        FingerPrintActivity check = Robolectric.buildActivity(FingerPrintActivity.class).setup().get();
        nextRequestCode(check);

        check.onActivityResult(CREDENTIAL, Activity.RESULT_CANCELED, null);
        assertEquals("Failure: Unable to verify user's identity", ShadowToast.getTextOfLatestToast());

        // The relogin link starts the prompt again with the same request code.
        check.findViewById(R.id.lblReloginText).performClick();
        assertEquals(CREDENTIAL, nextRequestCode(check));
    }

    @Test
    public void refusedTokenShowsTheLogoutDialogThatLeadsToLogin() {
        // Starts the service, which does not know the stored token and answers with the
        // session-expired message.
        server();
        SharedPreference.setStringPreference(app(), app().getString(R.string.token), "expired-token");
        SharedPreference.setStringPreference(app(), "LOGINSTATUS", "YES");
        FingerPrintActivity check = Robolectric.buildActivity(FingerPrintActivity.class).setup().get();

        assertEquals("Your session has expired. Please log in again", waitForDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Logging out sets LOGINSTATUS to NO, so the splash screen sends the user to the mobile
        // login next time.
        assertEquals("NO", SharedPreference.getStringPreference(app(), "LOGINSTATUS"));
        waitForStart(check, LoginActivity.class);
    }

    @Test
    public void unreachableServiceShowsTheErrorInTheLogoutDialog() {
        // With the service stopped the request fails, and the dialog shows the exception's
        // message, which contains "Connection refused".
        serverDown();
        SharedPreference.setStringPreference(app(), app().getString(R.string.token), "some-token");
        Robolectric.buildActivity(FingerPrintActivity.class).setup();
        assertTrue(waitForDialogMessage().contains("Connection refused"));
    }
}
