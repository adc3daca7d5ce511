/*
 * Checks GoalActivity's editor for daily step and heart-point goals. It covers the plus and minus
 * steppers with their bounds, the submit validation, and a save that stores goals in preferences,
 * sends them to the fake server and opens Home. Each test logs in through AppTestSupport first,
 * because the screen reads the session and goal flags from preferences.
 */
package com.quateto.fitnessprod;

import static com.quateto.fitnessprod.AppTestSupport.app;
import static com.quateto.fitnessprod.AppTestSupport.logIn;
import static com.quateto.fitnessprod.AppTestSupport.server;
import static com.quateto.fitnessprod.AppTestSupport.text;
import static com.quateto.fitnessprod.AppTestSupport.waitForDialogMessage;
import static com.quateto.fitnessprod.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoalActivityTest {

    private static final String MOBILE = "8765432109";

    /**
     * Writes straight into a goal field, bypassing the steppers, so a test can start from a chosen
     * value.
     */
    private static void type(GoalActivity goals, int id, String text) {
        ((TextView) goals.findViewById(id)).setText(text);
    }

    @Test
    public void steppedGoalsAreStoredSentAndHomeOpens() {
        logIn(MOBILE);
        GoalActivity goals = Robolectric.buildActivity(GoalActivity.class).setup().get();
        // Defaults for this login before any change: 10000 steps and 25 heart points.
        assertEquals("10000", text(goals, R.id.etStepGoal));
        assertEquals("25", text(goals, R.id.etHeartGoal));

        // One step plus adds 500 and one heart minus takes 5. So 10000 becomes 10500 and 25
        // becomes 20, the values asserted after submit.
        goals.findViewById(R.id.ivStepPlus).performClick();
        goals.findViewById(R.id.ivHeartMinus).performClick();
        goals.findViewById(R.id.btnsubmit).performClick();

        waitForStart(goals, HomeActivity.class);
        assertEquals("Goal updated successfully", ShadowToast.getTextOfLatestToast());
        // The submitted goals are stored as strings in preferences under the stepGoal and
        // heartGoal keys, and saved on the server's user record.
        assertEquals("10500", SharedPreference.getStringPreference(app(), app().getString(R.string.stepGoal)));
        assertEquals("20", SharedPreference.getStringPreference(app(), app().getString(R.string.heartGoal)));
        assertEquals("10500", server().user(MOBILE).get("stepGoal").getAsString());
        assertEquals("20", server().user(MOBILE).get("heartGoal").getAsString());
    }

    @Test
    public void steppersStopAtTheirBounds() {
        AppTestSupport.loggedIn("goal.bounds@gmail.com");
        GoalActivity goals = Robolectric.buildActivity(GoalActivity.class).setup().get();

        // Step goals stop at 100000 going up and 500 going down. Heart goals stop at 200 and 5.
        assertStopsAt(goals, R.id.etStepGoal, "100000", R.id.ivStepPlus);
        assertStopsAt(goals, R.id.etStepGoal, "500", R.id.ivStepMinus);
        // From 195, one heart plus lands exactly on 200. The next check then shows a further plus
        // at 200 changes nothing.
        type(goals, R.id.etHeartGoal, "195");
        goals.findViewById(R.id.ivHeartPlus).performClick();
        assertEquals("200", text(goals, R.id.etHeartGoal));
        assertStopsAt(goals, R.id.etHeartGoal, "200", R.id.ivHeartPlus);
        assertStopsAt(goals, R.id.etHeartGoal, "5", R.id.ivHeartMinus);
    }

    /** At its bound a stepper leaves the goal as it is and turns itself off. */
    private static void assertStopsAt(GoalActivity goals, int goal, String bound, int stepper) {
        // The field is placed on the bound first, so the click tests the bound itself rather than
        // a step towards it.
        type(goals, goal, bound);
        goals.findViewById(stepper).performClick();
        assertEquals(bound, text(goals, goal));
        // Besides leaving the value unchanged, the stepper clicked at its bound must be disabled
        // afterwards.
        assertFalse(goals.findViewById(stepper).isEnabled());
    }

    @Test
    public void emptyGoalsAreRefusedOrSteppedUpAndTheHeartRowFollowsTheFlag() {
        AppTestSupport.loggedIn("goal.empty@gmail.com");
        // Setting HP to N before the screen is built hides the heart-point row entirely (GONE).
        SharedPreference.setStringPreference(app(), "HP", "N");
        GoalActivity goals = Robolectric.buildActivity(GoalActivity.class).setup().get();
        assertEquals(View.GONE, goals.findViewById(R.id.llHeartPt).getVisibility());

        // Validation checks the step goal first. The heart goal is still required, with its own
        // toast, even though its row is hidden.
        type(goals, R.id.etStepGoal, "");
        goals.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Please enter Step goal", ShadowToast.getTextOfLatestToast());
        type(goals, R.id.etStepGoal, "9000");
        type(goals, R.id.etHeartGoal, "");
        goals.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Please enter heart goal", ShadowToast.getTextOfLatestToast());

        type(goals, R.id.etStepGoal, "");
        // Stepping up from an empty step field yields 500, the lower bound, instead of failing.
        goals.findViewById(R.id.ivStepPlus).performClick();
        assertEquals("500", text(goals, R.id.etStepGoal));
    }

    @Test
    public void refusedTokenShowsTheServersStatus() {
        // The server is running, but it refuses this session's token. Submitting untouched goals
        // therefore shows the server's status in the dialog rather than opening Home.
        server();
        AppTestSupport.loggedIn("goal.token@gmail.com");
        GoalActivity goals = Robolectric.buildActivity(GoalActivity.class).setup().get();
        goals.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Invalid token. Please log in again", waitForDialogMessage());
    }
}
