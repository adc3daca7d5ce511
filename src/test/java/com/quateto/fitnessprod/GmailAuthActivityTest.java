/*
 * Drives GmailAuthActivity through its permission, Google sign-in and Fit-permission steps under
 * Robolectric, against the fake server from AppTestSupport. Each test opens the screen with a
 * mobile and email extra. It then feeds onRequestPermissionsResult or onActivityResult by hand, in
 * the order the activity starts its requests. The request code of the next started activity shows
 * which step the screen is waiting on. Outcomes are checked through stored preferences, the
 * server's user record, a toast or the dialog message.
 */
package com.quateto.fitnessprod;

import static com.quateto.fitnessprod.AppTestSupport.EMAIL;
import static com.quateto.fitnessprod.AppTestSupport.MOBILE;
import static com.quateto.fitnessprod.AppTestSupport.app;
import static com.quateto.fitnessprod.AppTestSupport.server;
import static com.quateto.fitnessprod.AppTestSupport.serverDown;
import static com.quateto.fitnessprod.AppTestSupport.waitForDialogMessage;
import static com.quateto.fitnessprod.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GmailAuthActivityTest {

    /**
     * The runtime permissions the screen requests, in the order it requests them. Granting both
     * before opening skips the permission step, so the first request started is the sign-in.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Request code the tests expect the screen to use for the sign-in screen. Passing it back into
     * onActivityResult routes the result to the sign-in step.
     */
    private static final int SIGN_IN = 0x00c8;
    /**
     * Request code of the Fit permission request, which the screen starts only after sign-in
     * returns an account.
     */
    private static final int FIT_PERMISSIONS = 0x1001;

    /**
     * Starts the fake server before the activity is built, so any request made during setup has
     * somewhere to go. The mobile extra picks the user record that the Gmail is linked to.
     */
    private GmailAuthActivity open(String mobile) {
        server();
        return Robolectric.buildActivity(GmailAuthActivity.class,
                new Intent().putExtra("mobile", mobile).putExtra("email_db", EMAIL)).setup().get();
    }

    /**
     * Reads the request code of the next activity started for a result, or -1 when nothing was
     * started. Robolectric removes the entry it returns, so repeated calls walk the started
     * requests in order.
     */
    private static int nextRequestCode(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next == null ? -1 : next.requestCode;
    }

    /** What Google Play services' sign-in screen does: keeps the account and returns it. */
    private static Intent signedIn(Activity activity, String gmail) {
        // The account goes both into the sign-in Storage and into the result's googleSignInAccount
        // extra. This mirrors what the comment above says the real sign-in screen leaves behind.
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account(gmail, "com.google"));
        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        return new Intent().putExtra("googleSignInAccount", account);
    }

    @Test
    public void signInAndFitGrantLinkTheGmailAndOpenHome() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        GmailAuthActivity auth = open(MOBILE);
        // With both permissions already granted, setup goes straight to the sign-in request.
        assertEquals(SIGN_IN, nextRequestCode(auth));

        // The sign-in result must come first. The Fit request checked on the next line only
        // appears once an account has been returned.
        auth.onActivityResult(SIGN_IN, Activity.RESULT_OK, signedIn(auth, "asha.fit@gmail.com"));
        assertEquals(FIT_PERMISSIONS, nextRequestCode(auth));
        auth.onActivityResult(FIT_PERMISSIONS, Activity.RESULT_OK, null);

        // Completing both steps links the Gmail and opens Home. The address is stored locally
        // under signedMail, the mobile is stored too, and the address is sent to the server's user
        // record.
        waitForStart(auth, HomeActivity.class);
        assertEquals("asha.fit@gmail.com", SharedPreference.getStringPreference(app(), "signedMail"));
        assertEquals(MOBILE, SharedPreference.getStringPreference(app(), app().getString(R.string.userMobile)));
        assertEquals("asha.fit@gmail.com", server().user(MOBILE).get("gmail").getAsString());
    }

    @Test
    public void permissionsAreAskedForAndARefusalExplainsWhy() {
        GmailAuthActivity auth = open(MOBILE);
        // Without granted permissions, setup first asks for them with request code 20. Index 1 of
        // the requested list is fine location, matching PERMISSIONS.
        assertEquals(20, nextRequestCode(auth));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(auth).getLastRequestedPermission().requestedPermissions[1]);

        // Refusing either permission shows the explanation toast and starts nothing; the -1
        // confirms that no sign-in request followed.
        auth.onRequestPermissionsResult(20, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(app().getString(R.string.runtime_permissions_txt), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, nextRequestCode(auth));

        // A later answer granting both permissions starts the sign-in.
        auth.onRequestPermissionsResult(20, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(SIGN_IN, nextRequestCode(auth));
    }

    @Test
    public void failedSignInShowsTheDialog() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        GmailAuthActivity auth = open(MOBILE);
        // A canceled sign-in, even with an intent attached, ends in the retry dialog rather than
        // the Fit request.
        auth.onActivityResult(SIGN_IN, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Could not retrieve the Gmail Id. Please try again", waitForDialogMessage());
    }

    @Test
    public void refusedFitPermissionsShowTheDialog() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        GmailAuthActivity auth = open(MOBILE);
        auth.onActivityResult(SIGN_IN, Activity.RESULT_OK, signedIn(auth, "asha.fit@gmail.com"));
        // Sign-in succeeded, but a canceled Fit grant shows the enable-permissions dialog instead
        // of linking.
        auth.onActivityResult(FIT_PERMISSIONS, Activity.RESULT_CANCELED, null);
        assertEquals("Please enable all Permissions", waitForDialogMessage());
    }

    @Test
    public void gmailRefusedByTheServerShowsItsStatus() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        // The fake server refuses to link a Gmail to this number. The dialog shows its status text
        // verbatim.
        GmailAuthActivity auth = open("9000000000");
        auth.onActivityResult(SIGN_IN, Activity.RESULT_OK, signedIn(auth, "nobody.fit@gmail.com"));
        auth.onActivityResult(FIT_PERMISSIONS, Activity.RESULT_OK, null);
        assertEquals("This Google account can't be linked to your number", waitForDialogMessage());
    }

    @Test
    public void unreachableServiceShowsTheError() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        GmailAuthActivity auth = open(MOBILE);
        // The server is stopped after the screen opened, so only the link request fails. The
        // dialog then carries the connection exception's message.
        serverDown();
        auth.onActivityResult(SIGN_IN, Activity.RESULT_OK, signedIn(auth, "asha.fit@gmail.com"));
        auth.onActivityResult(FIT_PERMISSIONS, Activity.RESULT_OK, null);
        assertTrue(waitForDialogMessage().contains("Connection refused"));
    }
}
