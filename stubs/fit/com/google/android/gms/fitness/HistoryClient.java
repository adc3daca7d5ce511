/*
 * Stand-in for Google Fit's HistoryClient (see Fitness.java). Readings go in through insertData
 * and stay in memory for the application; readDailyTotal and readData total them as Fit would,
 * and, as Fit does on Android 10 and later, fail while the app lacks ACTIVITY_RECOGNITION.
 */
package com.google.android.gms.fitness;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public class HistoryClient {

    private static final Map<Context, List<DataPoint>> STORES = new WeakHashMap<>();

    private final Context application;
    private final List<DataPoint> readings;

    /**
     * Clients made from the same application context share one list of readings, kept only in
     * memory for as long as that context lives, not in Google Play services as Fit keeps them.
     */
    HistoryClient(Context application) {
        this.application = application;
        synchronized (STORES) {
            List<DataPoint> store = STORES.get(application);
            if (store == null) {
                store = new ArrayList<>();
                STORES.put(application, store);
            }
            readings = store;
        }
    }

    /**
     * Each data set is stored at once and the task is already complete; Fit's insertData goes
     * through Play services and fails without the account's write access.
     */
    public Task<Void> insertData(DataSet dataSet) {
        synchronized (readings) {
            readings.addAll(dataSet.getDataPoints());
        }
        return Tasks.forResult(null);
    }

    /** Today's readings of the type summed into one point; an empty set when there are none. */
    public Task<DataSet> readDailyTotal(DataType dataType) {
        if (!mayRead()) {
            return Tasks.forException(refusal());
        }
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        midnight.add(Calendar.DATE, 1);
        DataSource source = new DataSource.Builder().setDataType(dataType)
                .setType(DataSource.TYPE_DERIVED).setStreamName("daily_total").build();
        DataSet.Builder total = DataSet.builder(source);
        List<DataPoint> points = select(dataType, start, midnight.getTimeInMillis());
        if (!points.isEmpty()) {
            total.add(DataPoint.sum(source, dataType, null, points, start));
        }
        return Tasks.forResult(total.build());
    }

    /**
     * One bucket per bucketByTime step over the range. Each holds, per aggregation, a data set of
     * the aggregate type with one summed point per original data source.
     */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        if (!mayRead()) {
            return Tasks.forException(refusal());
        }
        List<Bucket> buckets = new ArrayList<>();
        long step = request.getBucketDurationMillis();
        for (long start = request.getStartTimeMillis(); start < request.getEndTimeMillis(); start += step) {
            long end = Math.min(start + step, request.getEndTimeMillis());
            List<DataSet> dataSets = new ArrayList<>();
            for (DataReadRequest.Aggregation aggregation : request.getAggregations()) {
                DataSource source = new DataSource.Builder().setDataType(aggregation.output)
                        .setType(DataSource.TYPE_DERIVED).setStreamName("aggregated").build();
                Map<String, List<DataPoint>> bySource = new LinkedHashMap<>();
                for (DataPoint point : select(aggregation.input, start, end)) {
                    String key = point.getOriginalDataSource().getStreamIdentifier();
                    if (!bySource.containsKey(key)) {
                        bySource.put(key, new ArrayList<>());
                    }
                    bySource.get(key).add(point);
                }
                DataSet.Builder dataSet = DataSet.builder(source);
                for (List<DataPoint> points : bySource.values()) {
                    dataSet.add(DataPoint.sum(source, aggregation.output, points.get(0).getOriginalDataSource(), points, start));
                }
                dataSets.add(dataSet.build());
            }
            buckets.add(new Bucket(start, end, dataSets));
        }
        return Tasks.forResult(new DataReadResponse(buckets));
    }

    private boolean mayRead() {
        return application.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
    }

    private static ApiException refusal() {
        return new ApiException(new Status(CommonStatusCodes.ERROR, "ACTIVITY_RECOGNITION permission is not granted"));
    }

    private List<DataPoint> select(DataType dataType, long start, long end) {
        List<DataPoint> selected = new ArrayList<>();
        synchronized (readings) {
            for (DataPoint point : readings) {
                long time = point.getStartTime(TimeUnit.MILLISECONDS);
                if (point.getDataType().getName().equals(dataType.getName()) && time >= start && time < end) {
                    selected.add(point);
                }
            }
        }
        return selected;
    }
}
