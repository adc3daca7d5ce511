/*
 * Exercises HomeActivity with Fit readings planted through FitReadings and the fake server. It
 * covers today's totals and goal bars, the seven-day step chart, the background upload of past
 * days, the flags that hide items, navigation, and logout. Readings are placed with at(day offset,
 * hour) relative to today, and day() builds the matching yyyy-MM-dd part of the server's record
 * keys. Uploads run in the background, so sync tests poll with waitFor on the server's records or
 * on the shown dialogs before asserting.
 */
package com.quateto.fitnessprod;

import static com.quateto.fitnessprod.AppTestSupport.app;
import static com.quateto.fitnessprod.AppTestSupport.loggedIn;
import static com.quateto.fitnessprod.AppTestSupport.server;
import static com.quateto.fitnessprod.AppTestSupport.text;
import static com.quateto.fitnessprod.AppTestSupport.waitFor;
import static com.quateto.fitnessprod.AppTestSupport.waitForStart;
import static com.quateto.fitnessprod.FitReadings.at;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Starts the server before building, then idles the main looper so UI work posted during setup
     * has run before any assertion.
     */
    private static HomeActivity openHome() {
        server();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Today shifted by a number of days and formatted yyyy-MM-dd; for example, day(-3) is the date
     * three days back.
     */
    private static String day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    @Test
    public void showsTodaysTotalsGoalsAndTheSevenDayChart() {
        loggedIn("home.today@gmail.com");
        // The last argument to steps marks a manually entered reading.
        FitReadings.steps(at(0, 1), 4200, false);
        FitReadings.heartPoints(at(0, 1), 12.7f);
        FitReadings.calories(at(0, 1), 1520.2f);
        FitReadings.distance(at(0, 1), 1234.5f);
        FitReadings.moveMinutes(at(0, 1), 45);
        FitReadings.steps(at(-3, 9), 5000, false);
        FitReadings.steps(at(-2, 9), 3000, true);

        HomeActivity home = openHome();

        assertEquals("4200", text(home, R.id.progress_text));
        assertEquals("4200 Steps today", text(home, R.id.tv_stepCount));
        // Heart points 12.7 show as 12, while calories 1520.2 show as 1521. Distance 1234.5 shows
        // as 1.23, a thousandth of the reading to two decimals.
        assertEquals("12", text(home, R.id.hb_progress_text));
        assertEquals("1521", text(home, R.id.tv_calories));
        assertEquals("1.23", text(home, R.id.tv_mi));
        assertEquals("45", text(home, R.id.tv_moveMin));
        assertEquals(8000, ((ProgressBar) home.findViewById(R.id.progress_bar)).getMax());
        assertEquals(30, ((ProgressBar) home.findViewById(R.id.hb_progress_bar)).getMax());
        assertEquals("YES", SharedPreference.getStringPreference(app(), "LOGINSTATUS"));

        BarData chart = ((BarChart) home.findViewById(R.id.barChart_steps)).getData();
        // Bars are placed by x index: index 0 is six days ago and index 6 is today. The 5000 at
        // index 3 is day -3. The manual 3000 on day -2 contributes nothing, so index 4 stays 0.
        float[] bars = new float[chart.getDataSet().getEntries().size()];
        for (BarEntry entry : chart.getDataSet().getEntries()) {
            bars[entry.getXIndex()] = entry.getVal();
        }
        assertArrayEquals(new float[]{0, 0, 0, 5000, 0, 0, 4200}, bars, 0f);
        // Expected labels are the first letter of each day's full weekday name, in the default
        // locale, oldest first.
        String[] letters = new String[7];
        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, i - 6);
            letters[i] = new SimpleDateFormat("EEEE").format(calendar.getTime()).substring(0, 1);
        }
        assertArrayEquals(letters, chart.getXVals());
    }

    @Test
    public void syncUploadsEachPastDayFromTheServersLastDate() {
        String gmail = "home.sync@gmail.com";
        loggedIn(gmail);
        FitReadings.steps(at(-3, 10), 5000, false);
        FitReadings.steps(at(-2, 12), 3000, true);
        FitReadings.heartPoints(at(-3, 10), 20.5f);
        FitReadings.distance(at(-3, 10), 3500f);
        FitReadings.calories(at(-3, 10), 1800f);
        FitReadings.moveMinutes(at(-3, 10), 50);
        FitReadings.steps(at(0, 1), 700, false);

        openHome();
        // Seven past days times five metrics gives 35 daily records. The two hourly records are
        // the past step readings; today's 700 is not uploaded.
        waitFor(() -> server().dailyRecords(gmail).size() == 7 * 5 && server().hourlyRecords(gmail).size() == 2);

        Map<String, JsonObject> daily = server().dailyRecords(gmail);
        // Daily records are keyed by date and metric joined with a bar.
        JsonObject sensorDay = daily.get(day(-3) + "|step_count");
        // On the sensor day both fields carry 5000. On the manual day step_count is 0 while
        // stepCountManual carries 3000, so only stepCountManual includes manual entries.
        assertEquals("5000", sensorDay.get("step_count").getAsString());
        assertEquals("5000", sensorDay.get("stepCountManual").getAsString());
        JsonObject manualDay = daily.get(day(-2) + "|step_count");
        assertEquals("0", manualDay.get("step_count").getAsString());
        assertEquals("3000", manualDay.get("stepCountManual").getAsString());
        // Days without readings are still uploaded with zero, back to seven days ago.
        assertEquals("0", daily.get(day(-7) + "|step_count").get("step_count").getAsString());
        assertEquals("20.5", daily.get(day(-3) + "|heart_points").get("heart_points").getAsString());
        assertEquals("3500.0", daily.get(day(-3) + "|distance").get("distance").getAsString());
        assertEquals("1800.0", daily.get(day(-3) + "|calories").get("calories").getAsString());
        assertEquals("50.0", daily.get(day(-3) + "|move_minute_count").get("move_minute_count").getAsString());
        // Today is never part of the upload; it only feeds the on-screen totals.
        assertFalse(daily.containsKey(day(0) + "|step_count"));

        // Hourly records are keyed by date and start time. The end time is one hour later, and
        // this manual reading has stepCountSource 0.
        JsonObject hour = server().hourlyRecords(gmail).get(day(-2) + "|" + day(-2) + " 12:00:00");
        assertEquals("3000", hour.get("step_count").getAsString());
        assertEquals("0", hour.get("stepCountSource").getAsString());
        assertEquals(day(-2) + " 13:00:00", hour.get("endTime").getAsString());

        // A second start syncs only the days after the last stored one: yesterday is not sent again.
        FitReadings.steps(at(-1, 10), 999, false);
        // Counts dialogs already shown so the wait can detect at least six new ones, all closed
        // again, on the second start.
        int shown = ShadowDialog.getShownDialogs().size();
        openHome();
        waitFor(() -> ShadowDialog.getShownDialogs().size() >= shown + 6
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Map equality compares every record. The 999 planted for yesterday must not have replaced
        // the zero stored for that day on the first start.
        assertEquals(daily, server().dailyRecords(gmail));
    }

    @Test
    public void refusedFitReadsLeaveTheChartEmptyAndSyncNothing() {
        String gmail = "home.refused@gmail.com";
        loggedIn(gmail);
        // Denying activity recognition makes the Fit reads fail. The past reading is then neither
        // charted nor uploaded.
        shadowOf(app()).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        FitReadings.steps(at(-2, 9), 3000, false);

        HomeActivity home = openHome();
        // Waits for the progress dialogs to close, then idles so any result posted to the main
        // thread has run.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(((BarChart) home.findViewById(R.id.barChart_steps)).getData());
        assertTrue(server().dailyRecords(gmail).isEmpty());
    }

    @Test
    public void preferenceAndPmeFlagsHideTheirItems() {
        loggedIn("home.flags@gmail.com");
        // CAL set to N hides only the calorie label, as INVISIBLE. The PME status set to N hides
        // the PME card and its drawer and bottom-bar items.
        SharedPreference.setStringPreference(app(), "CAL", "N");
        SharedPreference.setStringPreference(app(), app().getString(R.string.pmeStatus), "N");
        HomeActivity home = openHome();
        NavigationView drawer = home.findViewById(R.id.navview);
        BottomNavigationView bottom = home.findViewById(R.id.bottomNav);

        assertEquals(View.INVISIBLE, home.findViewById(R.id.txt_calorie).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtDist).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llPme).getVisibility());
        assertFalse(drawer.getMenu().findItem(R.id.nav_pmeData).isVisible());
        assertFalse(bottom.getMenu().findItem(R.id.bottom_nav_pme).isVisible());

        // The preference flag is read when the screen is built, hence the second openHome. Set to
        // N, it hides the heart bar and icon, the move-minutes label and the drawer's
        // set-preference item.
        SharedPreference.setStringPreference(app(), app().getString(R.string.preference), "N");
        home = openHome();
        assertEquals(View.GONE, home.findViewById(R.id.hb_progress_bar).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.iv_heart).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.txtMoveMin).getVisibility());
        assertFalse(((NavigationView) home.findViewById(R.id.navview)).getMenu().findItem(R.id.nav_setPreference).isVisible());
    }

    @Test
    public void cardsDrawerAndBottomBarOpenTheirScreens() {
        loggedIn("home.nav@gmail.com");
        HomeActivity home = openHome();

        home.findViewById(R.id.llweekSteps).performClick();
        waitForStart(home, WeeklyStepActivity.class);
        home.findViewById(R.id.llweekHeartPt).performClick();
        waitForStart(home, WeeklyHeartActivity.class);
        home.findViewById(R.id.llPme).performClick();
        // The PME card passes an encryptEmpNo extra that must equal the fixed value this login is
        // expected to carry.
        assertEquals("k7Qp2Lm9", waitForStart(home, PmeWebViewActivity.class).getStringExtra("encryptEmpNo"));
        home.findViewById(R.id.tvLeaderBoard).performClick();
        waitForStart(home, LeaderBoardActivity.class);
        ((NavigationView) home.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.nav_goal, 0);
        waitForStart(home, GoalActivity.class);
        ((BottomNavigationView) home.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.bottom_nav_preference);
        waitForStart(home, PreferenceActivity.class);
    }

    @Test
    public void logoutAsksThenReturnsToLogin() {
        loggedIn("home.logout@gmail.com");
        HomeActivity home = openHome();

        ((NavigationView) home.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Logout first asks for confirmation with the logout_alert text. Nothing changes until the
        // positive button is clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.logout_alert), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive-button handler finish. It flips LOGINSTATUS from YES to NO and
        // starts Login.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("NO", SharedPreference.getStringPreference(app(), "LOGINSTATUS"));
        waitForStart(home, LoginActivity.class);
    }
}
