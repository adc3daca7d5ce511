/*
 * Drives the weekly step and heart-point chart screens over the in-memory Fit store. Each test
 * stores readings through FitReadings at day offsets from today, builds the screen, and compares
 * its date label and bars with what those readings should give. Weeks run Monday to Sunday: the
 * current week has one bar per day up to today, and earlier weeks have seven. The previous and
 * next buttons move by whole weeks.
 */
package com.quateto.fitnessprod;

import static com.quateto.fitnessprod.AppTestSupport.allowFitReads;
import static com.quateto.fitnessprod.AppTestSupport.text;
import static com.quateto.fitnessprod.FitReadings.at;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The weekly step and heart-point screens that Home's cards open. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyChartsTest {

    /** Days from today back to this week's Monday (0 on a Monday, -6 on a Sunday). */
    static int monday() {
        // Calendar numbers Sunday 1 to Saturday 7, so a Monday gives (2+5)%7 = 0, a Wednesday
        // gives (4+5)%7 = 2 and so -2, and a Sunday gives (1+5)%7 = 6 and so -6.
        return -((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);
    }

    static String label(int fromDays, int toDays) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM");
        return format.format(new Date(at(fromDays, 0))) + " to " + format.format(new Date(at(toDays, 0)));
    }

    static float[] bars(View screen) {
        shadowOf(Looper.getMainLooper()).idle();
        List<BarEntry> entries = ((BarChart) screen.findViewById(R.id.fragment_verticalbarchart_chart)).getData().getDataSet().getEntries();
        float[] bars = new float[entries.size()];
        for (BarEntry entry : entries) {
            // Each value goes to its entry's x index, so days with no entry stay 0; the array is
            // as long as the entry count, so an index at or past that count would throw.
            bars[entry.getXIndex()] = entry.getVal();
        }
        return bars;
    }

    private static float[] week(int days, float... values) {
        float[] week = new float[days];
        // The given values fill the first days in order and the rest stay 0; more values than days
        // would throw.
        System.arraycopy(values, 0, week, 0, values.length);
        return week;
    }

    private static String date(Activity screen) {
        return text(screen, R.id.tv_date);
    }

    @Test
    public void stepsChartShowsThisWeekAndMovesByWholeWeeks() {
        allowFitReads();
        FitReadings.steps(at(monday(), 9), 6000, false);
        FitReadings.steps(at(monday() - 7, 9), 4000, false);
        // This reading, the one stored with the flag true, falls on index 2 of the previous week,
        // where the bar is expected to stay 0.
        FitReadings.steps(at(monday() - 5, 9), 2500, true);
        // Counts Monday through today inclusive, e.g. 3 on a Wednesday, where monday() is -2.
        int daysSoFar = 1 - monday();

        Activity steps = Robolectric.buildActivity(WeeklyStepActivity.class).setup().get();
        assertEquals("Step Count - " + label(monday(), 0), date(steps));
        assertArrayEquals(week(daysSoFar, 6000), bars(steps.getWindow().getDecorView()), 0f);

        steps.findViewById(R.id.previous).performClick();
        assertEquals("Step Count - " + label(monday() - 7, monday() - 1), date(steps));
        assertArrayEquals(week(7, 4000, 0, 0), bars(steps.getWindow().getDecorView()), 0f);

        steps.findViewById(R.id.next).performClick();
        assertArrayEquals(week(daysSoFar, 6000), bars(steps.getWindow().getDecorView()), 0f);
    }

    @Test
    public void heartChartShowsThisWeekAndLastWeek() {
        allowFitReads();
        FitReadings.heartPoints(at(monday(), 9), 15.5f);
        // Six days before this Monday is last week's Tuesday, index 1, hence week(7, 0, 8f) after
        // one press of previous.
        FitReadings.heartPoints(at(monday() - 6, 9), 8f);

        Activity heart = Robolectric.buildActivity(WeeklyHeartActivity.class).setup().get();
        assertEquals("Heart Count -" + label(monday(), 0), date(heart));
        assertArrayEquals(week(1 - monday(), 15.5f), bars(heart.getWindow().getDecorView()), 0f);

        heart.findViewById(R.id.previous).performClick();
        assertEquals("Heart Count -" + label(monday() - 7, monday() - 1), date(heart));
        assertArrayEquals(week(7, 0, 8f), bars(heart.getWindow().getDecorView()), 0f);
    }

    @Test
    public void quickWeekChangesShowOnlyTheLastWeekAsked() {
        allowFitReads();
        FitReadings.steps(at(monday() - 14, 9), 3000, false);
        FitReadings.heartPoints(at(monday() - 14, 9), 9f);

        for (Class<? extends Activity> screen : List.of(WeeklyStepActivity.class, WeeklyHeartActivity.class)) {
            Activity chart = Robolectric.buildActivity(screen).setup().get();
            chart.findViewById(R.id.previous).performClick();
            // Two presses in a row must end on the week two back, whose Monday holds the readings
            // at monday() - 14, with no bars from the week passed through.
            chart.findViewById(R.id.previous).performClick();
            assertArrayEquals(week(7, screen == WeeklyStepActivity.class ? 3000 : 9f),
                    bars(chart.getWindow().getDecorView()), 0f);
        }
    }

    @Test
    public void refusedStepReadsLeaveTheChartEmpty() {
        // This test skips allowFitReads, so the reads are refused: the label still moves back a
        // week, but the chart is left with no data at all, not zero bars.
        Activity steps = Robolectric.buildActivity(WeeklyStepActivity.class).setup().get();
        steps.findViewById(R.id.previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Step Count - " + label(monday() - 7, monday() - 1), date(steps));
        assertNull(((BarChart) steps.findViewById(R.id.fragment_verticalbarchart_chart)).getData());
    }

    @Test
    public void weekButtonsTurnGreyFiveWeeksAway() {
        allowFitReads();
        Activity steps = Robolectric.buildActivity(WeeklyStepActivity.class).setup().get();
        View previous = steps.findViewById(R.id.previous);
        for (int i = 0; i < 5; i++) {
            previous.performClick();
        }
        // Five presses reach five weeks back, where the button shows light grey; after one more
        // press it shows the primary colour again.
        assertEquals(Color.LTGRAY, ((ColorDrawable) previous.getBackground()).getColor());
        previous.performClick();
        assertEquals(steps.getColor(R.color.colorPrimary), ((ColorDrawable) previous.getBackground()).getColor());

        Activity heart = Robolectric.buildActivity(WeeklyHeartActivity.class).setup().get();
        View next = heart.findViewById(R.id.next);
        // Five presses of next, into weeks ahead, grey the heart screen's next button too.
        for (int i = 0; i < 5; i++) {
            next.performClick();
        }
        assertEquals(Color.LTGRAY, ((ColorDrawable) next.getBackground()).getColor());
    }
}
