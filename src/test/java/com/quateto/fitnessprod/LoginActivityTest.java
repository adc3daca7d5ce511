/*
 * Checks LoginActivity's mobile-number entry. A phone-number picker opens on start; a picked or
 * typed number is validated locally and sent to the fake server for an OTP, and on success
 * GetOtpActivity opens. Errors surface as toasts for bad input and as the dialog for server
 * refusals.
 */
package com.quateto.fitnessprod;

import static com.quateto.fitnessprod.AppTestSupport.MOBILE;
import static com.quateto.fitnessprod.AppTestSupport.server;
import static com.quateto.fitnessprod.AppTestSupport.text;
import static com.quateto.fitnessprod.AppTestSupport.waitForDialogMessage;
import static com.quateto.fitnessprod.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    /**
     * Every test starts from a fresh screen whose setup has already launched the credentials
     * picker, recognised by its intent action.
     */
    @Before
    public void startLogin() {
        server();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", shadowOf(login).getNextStartedActivity().getAction());
    }

    private void submit(String number) {
        ((TextView) login.findViewById(R.id.tvUsername)).setText(number);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void typedNumberGetsAnOtpAndOpensTheOtpScreen() {
        // A picker result that is neither RESULT_OK nor carries data leaves the number field
        // visible for typing.
        login.onActivityResult(1, 1002, null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.tvUsername).getVisibility());

        submit(MOBILE);

        Intent otp = waitForStart(login, GetOtpActivity.class);
        assertEquals(MOBILE, otp.getStringExtra("mobile_no"));
        assertEquals("A", otp.getStringExtra("app_type"));
        // The OTP screen receives the number, an app type of A and a version code of 1.
        assertEquals(1, otp.getIntExtra("versionCode", -1));
    }

    @Test
    public void numberCanBeTypedWhenThePickerCannotOpen() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        // Making intent senders throw before setup means the picker cannot open. Typing a number
        // and submitting must still work.
        shadowOf(controller.get()).setThrowIntentSenderException(true);
        login = controller.setup().get();
        submit(MOBILE);
        waitForStart(login, GetOtpActivity.class);
    }

    @Test
    public void pickedPhoneNumberFillsTheField() {
        // The picked credential's id carries a +91 prefix; the field shows the ten digits without
        // it.
        Intent picked = new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+91" + MOBILE).build());
        login.onActivityResult(1, Activity.RESULT_OK, picked);

        assertEquals(MOBILE, text(login, R.id.tvUsername));
        login.findViewById(R.id.btnLogin).performClick();
        waitForStart(login, GetOtpActivity.class);
    }

    @Test
    public void malformedNumbersAreRefusedBeforeAnyRequest() {
        login.onActivityResult(1, 1002, null);
        submit("");
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        // Ten digits starting with 5 are refused as invalid, just as the five-digit number below
        // is.
        submit("5876543210");
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        // Clearing toasts first means the next assertion cannot pass on the identical earlier
        // message.
        ShadowToast.reset();
        submit("98765");
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        // No refused input may have started the OTP screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unregisteredNumberShowsTheServersStatus() {
        login.onActivityResult(1, 1002, null);
        // A number the fake server does not know, so the dialog shows its not-registered status.
        submit("9123456789");
        assertEquals("Mobile number is not registered", waitForDialogMessage());
    }
}
