package com.quateto.fitnessprod;

import static com.quateto.fitnessprod.AppTestSupport.EMAIL;
import static com.quateto.fitnessprod.AppTestSupport.MOBILE;
import static com.quateto.fitnessprod.AppTestSupport.app;
import static com.quateto.fitnessprod.AppTestSupport.logIn;
import static com.quateto.fitnessprod.AppTestSupport.otpFromSms;
import static com.quateto.fitnessprod.AppTestSupport.otpScreenAfterRequest;
import static com.quateto.fitnessprod.AppTestSupport.server;
import static com.quateto.fitnessprod.AppTestSupport.text;
import static com.quateto.fitnessprod.AppTestSupport.waitFor;
import static com.quateto.fitnessprod.AppTestSupport.waitForDialogMessage;
import static com.quateto.fitnessprod.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GetOtpActivityTest {

    @Test
    public void rightOtpStoresTheProfileAndTheEmailDialogOpensTheFitIntro() {
        // logIn returns only once a token is stored, so the preference checks below see the
        // finished login.
        GetOtpActivity otp = logIn(MOBILE);

        assertEquals(EMAIL, SharedPreference.getStringPreference(app(), app().getString(R.string.userEmail)));
        assertEquals("8000", SharedPreference.getStringPreference(app(), app().getString(R.string.stepGoal)));
        assertEquals("30", SharedPreference.getStringPreference(app(), app().getString(R.string.heartGoal)));
        assertEquals("Y", SharedPreference.getStringPreference(app(), "HP"));
        assertEquals("k7Qp2Lm9", SharedPreference.getStringPreference(app(), app().getString(R.string.encryptEmpNo)));
        // The dialog's message is the account email the service returned.
        assertEquals(EMAIL, waitForDialogMessage());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intro = waitForStart(otp, GoogleFitIntroActivity.class);
        // The intro screen receives the email and the mobile number as extras.
        assertEquals(EMAIL, intro.getStringExtra("email_db"));
        assertEquals(MOBILE, intro.getStringExtra("mobile"));
    }

    @Test
    public void wrongOtpShowsTheServersStatus() {
        GetOtpActivity otp = otpScreenAfterRequest(MOBILE);
        assertEquals(MOBILE, text(otp, R.id.tvMobileNoVal));
        String code = otpFromSms(MOBILE);
        ((TextView) otp.findViewById(R.id.etOtp)).setText(code.equals("1111") ? "2222" : "1111");
        otp.findViewById(R.id.btnSubmit).performClick();
        // The service's status text is shown as the dialog message unchanged.
        assertEquals("Invalid OTP", waitForDialogMessage());
    }

    @Test
    public void consentedHpFitSmsFillsTheCode() {
        GetOtpActivity otp = otpScreenAfterRequest(MOBILE);
        // Drains the screens already started for a result, so the next one read is the consent
        // screen.
        while (shadowOf(otp).getNextStartedActivityForResult() != null) {
            // screens started before this one
        }
        // Google Play services sends the broadcast; it holds SEND_PERMISSION.
        shadowOf(app()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        Intent consent = new Intent("consent");
        // Mimics the SMS Retriever broadcast with the retrieved action, a SUCCESS status and a
        // consent intent, which SmsBroadcastReceiver passes on for the screen to start for a
        // result.
        otp.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult consentScreen = shadowOf(otp).getNextStartedActivityForResult();
        assertEquals("consent", consentScreen.intent.getAction());
        String sms = server().lastSms(MOBILE);
        // Answers the consent screen as if the user allowed it, returning the whole SMS text, from
        // which the screen must pick out the code.
        shadowOf(otp).receiveResult(consentScreen.intent, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));

        assertEquals(otpFromSms(MOBILE), text(otp, R.id.etOtp));
    }

    @Test
    public void countdownEndsInAResendLinkThatAsksForANewCode() {
        GetOtpActivity otp = otpScreenAfterRequest(MOBILE);
        String firstSms = server().lastSms(MOBILE);
        // After 10 seconds of the countdown the label reads 19 or 20 seconds left, depending on
        // how the ticks fall.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(text(otp, R.id.tv_verify).matches("Verifying OTP : (19|20)  seconds"));

        // Another 21 seconds, 31 in all, runs past the end of the countdown, so the resend link is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.VISIBLE, otp.findViewById(R.id.tv_resend).getVisibility());
        otp.findViewById(R.id.tv_resend).performClick();
        // Compares references: a new string object from the service's last SMS means a second code
        // was sent.
        waitFor(() -> server().lastSms(MOBILE) != firstSms);
        assertNotSame(firstSms, server().lastSms(MOBILE));
        // a resend before any verify still reports the app's type and version
        assertEquals("A", server().user(MOBILE).get("appType").getAsString());
        assertEquals("1", server().user(MOBILE).get("appVersion").getAsString());
    }
}
