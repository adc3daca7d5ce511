/*
 * Checks that the Fit intro screen's continue button opens GmailAuthActivity and passes on the
 * email_db and mobile extras it was started with.
 */
package com.quateto.fitnessprod;

import static com.quateto.fitnessprod.AppTestSupport.EMAIL;
import static com.quateto.fitnessprod.AppTestSupport.MOBILE;
import static com.quateto.fitnessprod.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitIntroActivityTest {

    @Test
    public void continuePassesEmailAndMobileToTheGoogleAuthorisation() {
        Intent intent = new Intent().putExtra("email_db", EMAIL).putExtra("mobile", MOBILE);
        GoogleFitIntroActivity intro = Robolectric.buildActivity(GoogleFitIntroActivity.class, intent).setup().get();

        // The click alone must start the authorisation screen. The extras are read from the intent
        // captured by waitForStart.
        intro.findViewById(R.id.btnContinue).performClick();

        Intent next = waitForStart(intro, GmailAuthActivity.class);
        assertEquals(EMAIL, next.getStringExtra("email_db"));
        assertEquals(MOBILE, next.getStringExtra("mobile"));
    }
}
