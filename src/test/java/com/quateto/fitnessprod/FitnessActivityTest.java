/*
 * Robolectric tests of FitnessActivity's tab screen, which shows the current time as dd-MMM-yyyy
 * HH:mm and one week-steps tab. The tab's chart reads steps written through FitReadings, and its
 * previous button moves back one week per press. The week label and the seven daily bars are read
 * with monday, label and bars from WeeklyChartsTest. A screen built afresh starts again from the
 * current week, and FitnessActivityBak is checked for its time text.
 */
package com.quateto.fitnessprod;

import static com.quateto.fitnessprod.AppTestSupport.allowFitReads;
import static com.quateto.fitnessprod.AppTestSupport.text;
import static com.quateto.fitnessprod.FitReadings.at;
import static com.quateto.fitnessprod.WeeklyChartsTest.bars;
import static com.quateto.fitnessprod.WeeklyChartsTest.label;
import static com.quateto.fitnessprod.WeeklyChartsTest.monday;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.quateto.fitnessprod.fragment.WeekStepFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FitnessActivityTest {

    @Test
    public void showsTheTimeAndAWeekStepsTabThatMovesByWeeks() {
        allowFitReads();
        // Puts 6000 sensor steps on this Monday at 09:00 and 4000 on the Monday before, so each
        // week has a single bar on its first day.
        FitReadings.steps(at(monday(), 9), 6000, false);
        FitReadings.steps(at(monday() - 7, 9), 4000, false);
        String now = new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(new Date());

        FitnessActivity fitness = Robolectric.buildActivity(FitnessActivity.class).setup().get();

        assertEquals(now, text(fitness, R.id.tvDate));
        TabLayout tabs = fitness.findViewById(R.id.tabs);
        assertEquals(fitness.getString(R.string.tab_week_steps), tabs.getTabAt(0).getText().toString());
        Fragment page = fitness.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page instanceof WeekStepFrag);
        View view = page.getView();
        assertEquals(label(monday(), 0), ((TextView) view.findViewById(R.id.tv_date)).getText().toString());
        // Monday is bar 0, and a bar holds that day's total steps.
        assertEquals(6000f, bars(view)[0], 0f);

        view.findViewById(R.id.previous).performClick();
        assertEquals(label(monday() - 7, monday() - 1), ((TextView) view.findViewById(R.id.tv_date)).getText().toString());
        // Last week runs from monday() - 7 to monday() - 1, Monday to Sunday, so its one reading
        // lands in index 0 and the other six days stay 0.
        assertArrayEquals(new float[]{4000, 0, 0, 0, 0, 0, 0}, bars(view), 0f);
    }

    private static View weekStepsTab() {
        FitnessActivity fitness = Robolectric.buildActivity(FitnessActivity.class).setup().get();
        return fitness.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void weekStepsTabShowsTheLastWeekAskedAndANewTabStartsFromThisWeek() {
        allowFitReads();
        // The reading is two weeks back, so it appears only after two presses of previous.
        FitReadings.steps(at(monday() - 14, 9), 3000, false);
        View view = weekStepsTab();
        view.findViewById(R.id.previous).performClick();
        view.findViewById(R.id.previous).performClick();
        assertArrayEquals(new float[]{3000, 0, 0, 0, 0, 0, 0}, bars(view), 0f);

        // A new activity and fragment: one press now shows last week rather than three weeks back,
        // so the week shown is not carried over between screens.
        View again = weekStepsTab();
        again.findViewById(R.id.previous).performClick();
        assertEquals(label(monday() - 7, monday() - 1), ((TextView) again.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void backupScreenShowsTheTimeOnTheSameLayout() {
        String now = new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(new Date());
        FitnessActivityBak fitness = Robolectric.buildActivity(FitnessActivityBak.class).setup().get();
        assertEquals(now, text(fitness, R.id.tvDate));
    }
}
