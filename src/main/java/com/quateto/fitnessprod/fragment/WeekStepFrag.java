/*
 * Shows one week of daily step counts from Google Fit as a bar chart, with previous and next
 * buttons that step the shown week back or forward by one week per click. onCreateView loads the
 * current week. Each click recomputes startTime and endTime, then updates the date label through
 * setTextLabel and calls getStepsData. getStepsData sends an asynchronous read in daily buckets.
 * Its success listener passes each bucket's data to dumpDataSet, which appends bars to the shared
 * entries list, and then hands that list to the chart. The stepsRead counter lets only the latest
 * read touch entries and the chart.
 */
package com.quateto.fitnessprod.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.quateto.fitnessprod.R;
import com.quateto.fitnessprod.SharedPreference;
import com.quateto.fitnessprod.model.FitDataModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WeekStepFrag extends Fragment {
    private PageViewModel pageViewModel;

    private static final String TAG = "WeekStepFrag";
    private static final int REQUEST_OAUTH_REQUEST_CODE = 0x1001;
    private static final int REQUEST_PERMISSIONS = 20;
    private BarChart barChart;
    private Date start;
    private Date end;


    private static final int MAX_X_VALUE = 7;
    private static final int MAX_Y_VALUE = 50;
    private static final int MIN_Y_VALUE = 5;
    private static final String SET_LABEL = "App Downloads";
    /**
     * X-axis labels in Monday-first order. Label k sits under the bar whose x index is k, so a day
     * shows under the right label only while buckets arrive starting from Monday.
     */
    private static final String[] DAYS = { "MON", "TUE", "WED", "THU", "FRI","SAT","SUN"};
    /**
     * Bars of the week being loaded. getStepsData replaces the list, and dumpDataSet fills it from
     * inside the success listener.
     */
    ArrayList<BarEntry> entries = new ArrayList<>();
    /**
     * Next x index for dumpDataSet. It is reset to 0 for each new read, so the first bucket lands
     * under MON.
     */
    private int i=0;
    /**
     * Holds the last getCurrentWeek result, keyed "startTime" and "endTime" with Long values that
     * callers unbox with a cast.
     */
    HashMap map = new HashMap();
    ImageButton next,previous;
    /**
     * Gives a two-digit day and a short month name, using the default locale and time zone.
     */
    DateFormat dateFormatter = new SimpleDateFormat("dd MMM");
    /**
     * Bounds, in epoch milliseconds, of the week on screen. They are rewritten on load and on each
     * click, before the label and the read use them.
     */
    long startTime,endTime;
    TextView tv_date;
    FitDataModel fitDataModel;
    private List<FitDataModel> fitDataModelList;
    private int total;
    /**
     * Holds a single colour, so every bar is drawn in it.
     */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(87,151,229)};
    private String mobile;
    /**
     * This is static, so the offset is shared by all instances of this fragment and lasts for the
     * life of the process. onCreateView loads the current week and sets it back to 0.
     */
    private static int weekCount = 0;

    /** Counts the chart reads, so that only the latest one fills the chart. */
    private int stepsRead = 0;

    public static WeekStepFrag newInstance() {
        return new WeekStepFrag();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders.of(this) scopes the PageViewModel to this fragment rather than its
        // activity, so the index set next belongs to this fragment.
        pageViewModel = ViewModelProviders.of(this).get(PageViewModel.class);
        pageViewModel.setIndex(TAG);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_week_steps, container, false);




        next = view.findViewById(R.id.next);
        previous = view.findViewById(R.id.previous);
        barChart = view.findViewById(R.id.fragment_verticalbarchart_chart);
        mobile = SharedPreference.getStringPreference(getActivity(),"mobile");
        tv_date = view.findViewById(R.id.tv_date);


        map = getCurrentWeek();
        startTime = (long) map.get("startTime");
        endTime =(long) map.get("endTime");
        // Resetting here means a new view always starts on the current week, even if the static
        // offset still holds a value left by an earlier instance.
        weekCount = 0;
        setTextLabel(startTime, endTime);
        getStepsData(startTime,endTime);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weekCount--;

                // At -5 the previous button turns light gray, and at +5 the next button does;
                // otherwise each keeps the primary colour. Both listeners recolour both buttons,
                // so stepping away from one edge restores the other button's colour.
                if (weekCount == -5)
                    previous.setBackgroundColor(Color.LTGRAY);
                else
                    previous.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                next.setBackgroundColor(weekCount == 5 ? Color.LTGRAY : getResources().getColor(R.color.colorPrimary));

                // Offset 0 goes through getCurrentWeek, so the current week ends at 23:59:59 today
                // and not on its Sunday.
                if (weekCount == 0) {
                    map = getCurrentWeek();
                    startTime = (long) map.get("startTime");
                    endTime = (long) map.get("endTime");
                } else {
                    // Monday to Sunday of the week weekCount weeks away from today
                    Calendar calendar = Calendar.getInstance();//bydefault today
                    calendar.setFirstDayOfWeek(Calendar.MONDAY);
                    // With Monday as the first day, this lands on the Sunday that closes the
                    // current week, and adding weekCount weeks then moves 7 days per step.
                    // Example: on a Wednesday with weekCount -1, the end is the Sunday three days
                    // ago at 23:59:59 and the start is the Monday nine days ago at 00:00:00.
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    calendar.add(Calendar.WEEK_OF_MONTH,weekCount);
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    endTime = calendar.getTimeInMillis();
                    Log.i(TAG, "endTime" + new Date(endTime));
                    // Moving to MONDAY stays in the same Monday-first week, six days before the
                    // Sunday just used.
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    startTime = calendar.getTimeInMillis();
                    Log.i(TAG, "startTime" + new Date(startTime));
                }

                // The label changes at once, but the chart is replaced only when the read that
                // starts here comes back.
                setTextLabel(startTime, endTime);
                getStepsData(startTime,endTime);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the previous listener, with the step taken in the other direction.
                weekCount++;

                if (weekCount == 5)
                    next.setBackgroundColor(Color.LTGRAY);
                else
                    next.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                previous.setBackgroundColor(weekCount == -5 ? Color.LTGRAY : getResources().getColor(R.color.colorPrimary));

                if(weekCount==0){
                    map = getCurrentWeek();
                    startTime = (long) map.get("startTime");
                    endTime =(long) map.get("endTime");
                }
                else{
                    // Monday to Sunday of the week weekCount weeks away from today
                    Calendar calendar = Calendar.getInstance();//bydefault today
                    calendar.setFirstDayOfWeek(Calendar.MONDAY);
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    calendar.add(Calendar.WEEK_OF_MONTH, weekCount);
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    endTime = calendar.getTimeInMillis();
                    Log.i(TAG, "endTime" + new Date(endTime));
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    startTime = calendar.getTimeInMillis();
                    Log.i(TAG, "startTime" + new Date(startTime));
                }
                setTextLabel(startTime, endTime);
                getStepsData(startTime,endTime);
            }
        });


        return view;
    }



    /**
     * Joins the two bounds, each formatted by dateFormatter, as start "to" end and shows the
     * result in tv_date. tv_date must already be bound by onCreateView.
     */
    private void setTextLabel(long mStartDate, long mEndDate) {
        Date startDate  = new Date(mStartDate);
        Date endDate =new Date(mEndDate);
        String startDateStr = dateFormatter.format(startDate);
        String endDateStr = dateFormatter.format(endDate);
        String dates = startDateStr.concat(" to ").concat(endDateStr);
        tv_date.setText(dates);
    }


    /**
     * Returns the range from Monday 00:00:00 of the current Monday-first week to 23:59:59 today.
     * On a Sunday the start is six days back; on a Monday both ends fall on the same day.
     */
    public HashMap<String, Long> getCurrentWeek(){

        HashMap<String, Long> map = new HashMap<String, Long>();
        Calendar calendar = Calendar.getInstance();//bydefault today
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long endTime = calendar.getTimeInMillis();
        map.put("endTime",endTime);

        Log.i(TAG,"endTime"+new Date(endTime));

        // Setting DAY_OF_WEEK to the first day keeps the current week, so this moves back to its
        // Monday. The hour fields still read 23:59:59 until the next lines clear them.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long startTime = calendar.getTimeInMillis();
        map.put("startTime",startTime);
        Log.i(TAG,"startTime"+new Date(startTime));

        return map;
    }


    /**
     * Starts an asynchronous read of daily step totals between the two bounds and returns at once.
     * The chart is filled later by the success listener.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void getStepsData(long startTime,long endTime){
        fitDataModelList = new ArrayList<>();
        fitDataModel = new FitDataModel();
        entries = new ArrayList<>();
        i=0;
        // Each call takes a new number. A listener whose number no longer matches stepsRead
        // belongs to an outdated week and leaves entries and the chart alone. Example: two quick
        // clicks start reads 2 and 3; if read 2 answers last, it returns at once.
        final int read = ++stepsRead;
        // Reads the derived estimated_steps stream of Google Play services and sums its deltas
        // into one bucket per day. A full week yields seven buckets, and the current week on a
        // Wednesday yields three.
        DataSource ESTIMATED_STEP_DELTAS = new DataSource.Builder()
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .setAppPackageName("com.google.android.gms")
                .build();
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(ESTIMATED_STEP_DELTAS, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

        // The account is looked up for read access to step deltas, so the read can only return
        // data once that access is granted.
        FitnessOptions fitOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA,FitnessOptions.ACCESS_READ)
                .build();
        Log.i(TAG,"startTime"+startTime);
        Log.i(TAG,"endTime"+endTime);
        GoogleSignInAccount account =
                GoogleSignIn.getAccountForExtension(getActivity(), fitOptions);

        // The listeners run after this method returns. The chart is refilled only on success of
        // the latest read; its failure is logged and empties the chart.
        Fitness.getHistoryClient(getActivity(), account)
                .readData(readRequest)
                .addOnSuccessListener (response -> {
                    if (read != stepsRead) {
                        return;
                    }

                    // Buckets come one per day, and dumpDataSet adds each day's bars at the next x
                    // index, so the index follows the day.
                    for (Bucket bucket : response.getBuckets()) {
                        for (DataSet dataSet1 : bucket.getDataSets()){
                            long stepTimeStamp = bucket.getStartTime(TimeUnit.MILLISECONDS);
                            Date date = new Date(stepTimeStamp);
                            Log.i(TAG,"stepsDate"+date.toString());
                            dumpDataSet(dataSet1);
                        }
                    }

                    for (BarEntry b:entries){
                        Log.i(TAG,"entries-val"+b.getVal());
                    }


                    // BarData pairs the seven DAYS labels with the entries by x index. In the
                    // current week, days after today have no entry and show no bar.
                    BarDataSet bardataset = new BarDataSet(entries, "Steps Count");
                    BarData data = new BarData(DAYS, bardataset);

                    // Touch is off, so the chart only displays. animateY replays the bars rising
                    // over 2000 ms on every reload.
                    barChart.setTouchEnabled(false);
                    barChart.setData(data);
                    bardataset.setValueTextSize(10f);
                    bardataset.setColors(COLORFUL_COLORS);
                    bardataset.setBarSpacePercent(75f);
                    barChart.animateY(2000);

                })
                .addOnFailureListener(e -> {
                    Log.i(TAG, "There was an error reading data from Google Fit", e);
                    if (read == stepsRead) {
                        // Clearing the chart keeps an earlier week's bars from staying under the
                        // new label.
                        barChart.setData(null);
                    }
                });
    }

    /**
     * Appends bars for one day's data set at the next x index. An empty set still adds a zero bar,
     * so a day without steps keeps its slot and later days stay under the right label. Otherwise
     * each field of each data point adds one bar, with its value read as an int.
     */
    private void dumpDataSet(DataSet dataSet) {

        if(dataSet.isEmpty()){
            entries.add(new BarEntry(0,i++));

        }

        for (DataPoint dp : dataSet.getDataPoints()) {

            for (Field field : dp.getDataType().getFields()) {
                Log.i(TAG, "\tField: " + field.getName() + " Value: " + dp.getValue(field));
                int steps = dp.getValue(field).asInt();
                entries.add(new BarEntry(steps,i++));
            }
        }
    }

}
