package com.quateto.fitnessprod;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import fitnessws.FitnessWebService;

/** Shared by the tests: the web-service stand-in, waiting for async work, and the login path. */
final class AppTestSupport {

    static final String MOBILE = "9876543210";
    static final String EMAIL = "asha.rao@example.com";

    private static FitnessWebService server;

    private AppTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in service, started once at the address the app's HOSTNAME string names. */
    static synchronized FitnessWebService server() {
        if (server == null) {
            String host = app().getString(R.string.HOSTNAME);
            try {
                server = FitnessWebService.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)),
                        app().getString(R.string.WSNAME));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Stops the stand-in service, so that the app's requests fail as they do without a network. */
    static synchronized void serverDown() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The runtime permission that Google Fit's reads need, granted as on the Google authorisation screen. */
    static void allowFitReads() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
    }

    /** The text that the screen's TextView with that id shows. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (AsyncTasks and Fit reads post back to it). */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the activity to start the given screen; other screens started meanwhile are passed over. */
    static Intent waitForStart(Activity activity, Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null
                    && screen.getName().equals(next[0].getComponent().getClassName());
        });
        return next[0];
    }

    /** Waits for a dialog and returns its message. */
    static String waitForDialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The stored state a completed login and Google authorisation leave behind. */
    static void loggedIn(String signedMail) {
        String[][] values = {{"username", "Asha Rao"}, {"userEmail", EMAIL}, {"token", "no-token"}, {"preference", "Y"},
                {"HP", "Y"}, {"CAL", "Y"}, {"DIST", "Y"}, {"MM", "Y"}, {"stepGoal", "8000"}, {"heartGoal", "30"},
                {"pmeStatus", "Y"}, {"encryptEmpNo", "k7Qp2Lm9"}, {"mobile", MOBILE}, {"signedMail", signedMail},
                {"versionName", "1.0"}};
        for (String[] value : values) {
            SharedPreference.setStringPreference(app(), value[0], value[1]);
        }
        allowFitReads();
    }

    /** Asks for an OTP from the login screen as a new user would, and returns the OTP screen it opens. */
    static GetOtpActivity otpScreenAfterRequest(String mobile) {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).getNextStartedActivity();
        login.onActivityResult(1, 1002, null);
        ((TextView) login.findViewById(R.id.tvUsername)).setText(mobile);
        login.findViewById(R.id.btnLogin).performClick();
        return Robolectric.buildActivity(GetOtpActivity.class, waitForStart(login, GetOtpActivity.class)).setup().get();
    }

    /** The code in the last SMS the service sent to that number. */
    static String otpFromSms(String mobile) {
        String sms = server().lastSms(mobile);
        assertNotNull(sms);
        return sms.replaceAll("\\D*(\\d{4}).*", "$1");
    }

    /** Logs in as a new user would: mobile number, OTP from the SMS, verify. Returns the OTP screen. */
    static GetOtpActivity logIn(String mobile) {
        GetOtpActivity otp = otpScreenAfterRequest(mobile);
        ((TextView) otp.findViewById(R.id.etOtp)).setText(otpFromSms(mobile));
        otp.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> SharedPreference.getStringPreference(app(), app().getString(R.string.token)) != null);
        return otp;
    }
}
