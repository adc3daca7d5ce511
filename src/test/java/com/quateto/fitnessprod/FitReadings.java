/*
 * Test helper that writes single one-minute data points into Google Fit's history, each as a raw
 * source of this app, with one method per data type. Screens under test then read those points
 * back. Times come from at, which counts whole days and hours from local midnight.
 */
package com.quateto.fitnessprod;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** Puts readings into Google Fit as the phone's sensors, or the user by hand, would. */
final class FitReadings {

    private FitReadings() {
    }

    /** Midnight of the day that many days from today (negative: past), plus the given hours. */
    static long at(int days, int hours) {
        // For example, at(-1, 9) run on a Wednesday gives Tuesday 09:00:00.000 local time, and
        // Calendar.add carries over month and year ends.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static void steps(long time, int steps, boolean manual) {
        // The stream name separates manual entries (user_input) from sensor steps (step_sensor),
        // so readers can tell the two sources apart.
        insert(DataType.TYPE_STEP_COUNT_DELTA, manual ? "user_input" : "step_sensor", time,
                builder -> builder.setField(Field.FIELD_STEPS, steps));
    }

    static void heartPoints(long time, float points) {
        insert(DataType.TYPE_HEART_POINTS, "heart_sensor", time, builder -> builder.setField(Field.FIELD_INTENSITY, points));
    }

    static void calories(long time, float calories) {
        insert(DataType.TYPE_CALORIES_EXPENDED, "calorie_estimate", time, builder -> builder.setField(Field.FIELD_CALORIES, calories));
    }

    static void distance(long time, float metres) {
        insert(DataType.TYPE_DISTANCE_DELTA, "gps", time, builder -> builder.setField(Field.FIELD_DISTANCE, metres));
    }

    static void moveMinutes(long time, int minutes) {
        insert(DataType.TYPE_MOVE_MINUTES, "activity_sensor", time, builder -> builder.setField(Field.FIELD_DURATION, minutes));
    }

    private static void insert(DataType type, String stream, long time, java.util.function.Consumer<DataPoint.Builder> value) {
        DataSource source = new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_RAW)
                .setStreamName(stream).setAppPackageName("com.quateto.fitnessprod").build();
        // Each point spans one minute from the given time; for example, 09:00:00 gives 09:00:00 to
        // 09:01:00.
        DataPoint.Builder point = DataPoint.builder(source).setTimeInterval(time, time + 60000, TimeUnit.MILLISECONDS);
        value.accept(point);
        // The task returned by insertData is not waited on here; tests see the data through the
        // looper waits done later.
        Fitness.getHistoryClient(AppTestSupport.app(), null).insertData(DataSet.builder(source).add(point.build()).build());
    }
}
