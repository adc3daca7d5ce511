/*
 * Shows a bar chart of daily step counts read from the Google Fit history for one Monday-start
 * week, with previous and next buttons that move the shown week and a navigation drawer that opens
 * other screens or a logout dialog. onCreate finds the current week with getCurrentWeek, labels it
 * with setTextLabel and starts an asynchronous read with getStepsDataWeeklyForDisplay. The button
 * handlers work out a new range from weekCount and repeat those two calls. Each read sums
 * estimated step deltas into one-day buckets, and its completion listener passes every bucket's
 * data set to dumpDataSetForDisplay, which appends bars to the shared barchartentries list at the
 * shared index i. Results arrive after the caller has returned, so displayRead tags each read and
 * only the newest read may change the chart.
 */
package com.quateto.fitnessprod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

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
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.material.navigation.NavigationView;
import com.quateto.fitnessprod.fragment.PageViewModel;
import com.quateto.fitnessprod.model.FitDataModel;
import com.quateto.fitnessprod.model.FitnessData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WeeklyStepActivity extends Activity {

    //global variable declarations
    //Barchart Data-
    private static final String TAG = "WeekStepFrag";

    /**
     * Single-letter x-axis labels, Monday first, to match the Monday-start weeks; BarData pairs
     * label k with the bar at x index k, so index 0 is Monday.
     */
    private static final String[] DAYS = new String[]{"M", "T", "W", "T", "F", "S", "S"};

    private static final String SET_LABEL = "App Downloads";

    private static final int MAX_X_VALUE = 7;

    private static final int MAX_Y_VALUE = 50;

    private static final int MIN_Y_VALUE = 5;

    // Array Of Colors To Be Used On Each Individual Bar
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(87, 151, 229),
    };
    private static final int REQUEST_OAUTH_REQUEST_CODE = 0x1001;

    TextView tv_date;
    private Date start;
    private Date end;
    /**
     * Epoch milliseconds of the week being shown. onCreate and both click handlers write them;
     * setTextLabel and the step read use them.
     */
    long startTime;
    long endTime;

    private static final int REQUEST_PERMISSIONS = 20;
    private int total;
    private SimpleDateFormat sdf;
    //normal level variables
    private PageViewModel pageViewModel;

    private BarChart barChart;
    private String mobile;
    private List<FitDataModel> fitDataModelList;
    ArrayList<BarEntry> entries = new ArrayList<>();
    FitDataModel fitDataModel;
    /**
     * Next x index for a bar. Each read resets it to 0 and each added entry takes one value, so
     * bars sit at 0, 1, 2 and so on in bucket order.
     */
    private int i = 0;

    ImageButton next, previous;

    /**
     * Offset in weeks from the current week. Negative means past weeks. Both handlers grey the
     * previous button at -5 and the next button at +5.
     */
    private int weekCount = 0;

    /** Counts the chart reads, so that only the latest one fills the chart. */
    private int displayRead = 0;

    /**
     * Holds the "startTime" and "endTime" Long values from getCurrentWeek; callers cast them back
     * from the raw map.
     */
    HashMap map = new HashMap();
    /**
     * Gives label text such as "05 Mar" for the range shown in tv_date.
     */
    DateFormat dateFormatter = new SimpleDateFormat("dd MMM");
    /**
     * Each read replaces this list and the completion listener fills it. An older read returns
     * early because its tag no longer matches displayRead, so it never appends to a newer read's
     * list.
     */
    ArrayList<BarEntry> barchartentries = new ArrayList<>();
    /**
     * getStepsDataWeeklyForDisplay returns this list at once, while it is still empty; the bar
     * values are copied into it later, inside the completion listener.
     */
    ArrayList stepdata = new ArrayList<>();

    DrawerLayout drawerLayout;
    private Toolbar toolbar;
    NavigationView navigationView;
    ActionBarDrawerToggle actionBarDrawerToggle;
    private TextView header_userName;
    private TextView tv_version;

    /**
     * Passed on as the "encryptEmpNo" extra when the drawer opens PmeWebViewActivity.
     */
    private String encryEmpNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_heart);

        next = findViewById(R.id.next);
        previous = findViewById(R.id.previous);
        barChart = findViewById(R.id.fragment_verticalbarchart_chart);
        mobile = SharedPreference.getStringPreference(WeeklyStepActivity.this, "mobile");

        tv_date = findViewById(R.id.tv_date);

        //Set Current Week Default
        map = getCurrentWeek();
        startTime = (Long) map.get("startTime");
        endTime = (Long) map.get("endTime");
        setTextLabel(startTime, endTime);
        // barChart is already assigned above, and results arrive only through the listener, so the
        // read can start before the drawer is set up.
        getStepsDataWeeklyForDisplay(startTime, endTime, "DISPLAY_DATA");

        toolbar = findViewById(R.id.app_bar);
        navigationView = findViewById(R.id.navview);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's menu icon. syncState below makes the icon match the
        // drawer's present open or closed state.
        actionBarDrawerToggle =new ActionBarDrawerToggle(WeeklyStepActivity.this, drawerLayout, toolbar,R.string.nav_open, R.string.nav_close);
        actionBarDrawerToggle.getDrawerArrowDrawable().setColor(getColor(R.color.white));
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // The drawer header at index 0 holds the user name and the version text filled in below.
        View headerView = navigationView.getHeaderView(0);
        header_userName =  headerView.findViewById(R.id.header_title);
        tv_version =  headerView.findViewById(R.id.tv_version);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        String versionName1 = SharedPreference.getStringPreference(WeeklyStepActivity.this, "versionName");
        tv_version.setText("V"+versionName1);
        encryEmpNo = SharedPreference.getStringPreference(WeeklyStepActivity.this, getResources().getString(R.string.encryptEmpNo));
        String userName1 = SharedPreference.getStringPreference(WeeklyStepActivity.this, getResources().getString(R.string.username));
        header_userName.setText(userName1);

        toolbarTitle.setText(getResources().getString(R.string.weekly_step));

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter changes first so that both button colours and the new range come
                // from the updated value.
                weekCount--;
                if (weekCount == -5) {
                    previous.setBackgroundColor(Color.LTGRAY);
                } else {
                    previous.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
                next.setBackgroundColor(weekCount == 5 ? Color.LTGRAY : getResources().getColor(R.color.colorPrimary));
                // Offset zero reuses getCurrentWeek, so the present week again ends today and not
                // on Sunday.
                if (weekCount == 0) {
                    map = getCurrentWeek();
                    startTime = (Long) map.get("startTime");
                    endTime = (Long) map.get("endTime");

                } else {
                    // For another week, the calendar moves to the Sunday that ends a Monday-start
                    // week, shifts by weekCount weeks and is set to 23:59:59. For example,
                    // weekCount -2 gives the Sunday two weeks before the current week's Sunday.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setFirstDayOfWeek(Calendar.MONDAY);
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);//Sunday is the end of the week
                    calendar.add(Calendar.WEEK_OF_MONTH, weekCount);
                    calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
                    calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
                    calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));

                    endTime = calendar.getTimeInMillis();
                    Log.i(TAG, "endTime" + new Date(endTime));

                    // Moving to Monday stays inside the same Monday-start week, so the range
                    // becomes that Monday at 00:00:00 through the Sunday found above. Milliseconds
                    // keep the value read from the clock.
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);//Monday is the beginning of the week
                    calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
                    calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
                    calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
                    startTime = calendar.getTimeInMillis();
                    Log.i(TAG, "startTime" + new Date(startTime));
                }


                // The label is updated at once and the bars follow when the read completes; the
                // failure listener clears them if the read fails.
                setTextLabel(startTime, endTime);
                getStepsDataWeeklyForDisplay(startTime, endTime, "DISPLAY_DATA");
            }

        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the previous button: it moves one week forward and uses the same range
                // calculation.
                weekCount++;
                if (weekCount == 5) {
                    next.setBackgroundColor(Color.LTGRAY);
                } else {
                    next.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
                previous.setBackgroundColor(weekCount == -5 ? Color.LTGRAY : getResources().getColor(R.color.colorPrimary));
                if (weekCount == 0) {
                    map = getCurrentWeek();
                    startTime = (Long) map.get("startTime");
                    endTime = (Long) map.get("endTime");

                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setFirstDayOfWeek(Calendar.MONDAY);
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);//Sunday is the end of the week
                    calendar.add(Calendar.WEEK_OF_MONTH, weekCount);
                    calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
                    calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
                    calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));

                    endTime = calendar.getTimeInMillis();
                    Log.i(TAG, "endTime" + new Date(endTime));

                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);//Monday is the beginning of the week
                    calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
                    calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
                    calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
                    startTime = calendar.getTimeInMillis();
                    Log.i(TAG, "startTime" + new Date(startTime));
                }


                setTextLabel(startTime, endTime);
                getStepsDataWeeklyForDisplay(startTime, endTime, "DISPLAY_DATA");
            }
        });

        // Each item starts its activity and then closes the drawer; logout opens a confirmation
        // dialog instead. Returning true marks the item as handled, even for ids the switch does
        // not list.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent intent;
                switch (item.getItemId()){
                    case R.id.nav_goal:
                        intent = new Intent(WeeklyStepActivity.this, GoalActivity.class);
                        startActivity(intent);
                        drawerLayout.closeDrawer(Gravity.START);
                        break;
                    case R.id.nav_home:
                        intent = new Intent(WeeklyStepActivity.this, HomeActivity.class);
                        startActivity(intent);
                        drawerLayout.closeDrawer(Gravity.START);
                        break;
                    case R.id.nav_pmeData:
                        intent = new Intent(WeeklyStepActivity.this, PmeWebViewActivity.class);
                        intent.putExtra("encryptEmpNo", encryEmpNo);
                        startActivity(intent);
                        drawerLayout.closeDrawer(Gravity.START);
                        break;
                    case R.id.nav_leaderBoard:
                        intent = new Intent(WeeklyStepActivity.this, LeaderBoardActivity.class);
                        startActivity(intent);
                        drawerLayout.closeDrawer(Gravity.START);
                        break;
                    case R.id.nav_logout:
                        logoutDialog();
                        drawerLayout.closeDrawer(Gravity.START);
                        break;
                    case R.id.nav_setPreference:
                        intent = new Intent(WeeklyStepActivity.this, PreferenceActivity.class);
                        startActivity(intent);
                        drawerLayout.closeDrawer(Gravity.START);
                        break;
                }
                return true;
            }
        });
    }
    /**
     * On Ok, sets LOGINSTATUS to "NO", opens LoginActivity and calls finishAffinity, which
     * finishes this activity and those under it in the task so Back cannot return here. Cancel
     * only dismisses the dialog.
     */
    private void logoutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WeeklyStepActivity.this);
        alertDialogBuilder.setMessage(getString(R.string.logout_alert))
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreference.setStringPreference(WeeklyStepActivity.this, "LOGINSTATUS", "NO");
                        Intent nextpage = new Intent(WeeklyStepActivity.this, LoginActivity.class);
                        startActivity(nextpage);
                        finishAffinity();
                        Toast.makeText(getApplicationContext(), "Logged out successfully", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.setTitle("Alert!");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }
    /**
     * Builds text such as "Step Count - 01 Jan to 07 Jan" from the two epoch times, using
     * dateFormatter for both ends.
     */
    private void setTextLabel(long startTime, long endTime) {
        Date start_date = new Date(startTime);
        Date end_date = new Date(endTime);
        tv_date.setText("Step Count - " + dateFormatter.format(start_date).concat(" to ").concat(dateFormatter.format(end_date)));
    }

    /**
     * Returns today 23:59:59 as "endTime" and the Monday of the current Monday-start week at
     * 00:00:00 as "startTime". On a Thursday this covers Monday to Thursday, so a read returns up
     * to four daily buckets.
     */
    public HashMap<String, Long> getCurrentWeek() {
        HashMap<String, Long> map = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // The time is set from the clock before any field changes, so both bounds come from the
        // current day.
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
        long endTime = calendar.getTimeInMillis();

        map.put("endTime", endTime);
        Log.i(TAG, "endTime" + new Date(endTime));

        // Uses the first day of the week set above (Monday) and then zeroes the time fields,
        // giving the start of the range.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long startTime = calendar.getTimeInMillis();
        map.put("startTime", startTime);
        Log.i(TAG, "startTime" + new Date(startTime));

        return map;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private ArrayList getStepsDataWeeklyForDisplay(long starttime, long endtime, String setData) {

        // Resets the shared lists and index so that the bars from this read start at x index 0.
        barchartentries = new ArrayList<>();
        stepdata = new ArrayList<>();
        i = 0;
        // The final local copy lets both listeners check whether a newer read has started since
        // this one.
        final int read = ++displayRead;
        // The derived "estimated_steps" stream from the com.google.android.gms package is the
        // source; the request below sums its deltas into AGGREGATE_STEP_COUNT_DELTA for each
        // bucket.
        DataSource ESTIMATED_STEP_DELTAS = new DataSource.Builder()
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .setAppPackageName("com.google.android.gms")
                .build();

        // One-day buckets over a Monday-to-Sunday range give up to seven buckets, one bar per day
        // in time order.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(ESTIMATED_STEP_DELTAS, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(starttime, endtime, TimeUnit.MILLISECONDS)
                .build();

        FitnessOptions fitnessOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .build();

        // Reads with the account that has read access to step deltas. Nothing on this screen asks
        // the user to sign in or grant access.
        GoogleSignInAccount signInAccount = GoogleSignIn.getAccountForExtension(WeeklyStepActivity.this, fitnessOptions);
        Fitness.getHistoryClient(WeeklyStepActivity.this, signInAccount)
                .readData(readRequest)
                .addOnCompleteListener(task -> {
                    // Results arrive on this listener after onCreate or the click handler has
                    // returned. The chart is only updated from here, and only by the latest read.
                    if (!task.isSuccessful() || read != displayRead) {
                        return;
                    }
                    DataReadResponse dataReadResponse = task.getResult();
                    // Buckets come in time order and each data set adds at least one bar, so a day
                    // with no data still takes its x slot as a zero bar.
                    for (Bucket bucket : dataReadResponse.getBuckets()) {
                        List<DataSet> dataSets = bucket.getDataSets();
                        for (DataSet dataSet : dataSets) {
                            long startTime = bucket.getStartTime(TimeUnit.MILLISECONDS);
                            Log.i(TAG, "stepsDate" + new Date(startTime).toString());
                            dumpDataSetForDisplay(dataSet);
                        }
                    }


                // Copies the bar heights into stepdata in day order, as the sync branch expects.
                for (BarEntry model : barchartentries) {
                    stepdata.add(model.getVal());
                    Log.i(TAG, "entries-val-steps" + model.getVal());

                }
                    // Entry j gets the date of starttime plus j days, since beginCal moves one day
                    // per entry. For example, with starttime on a Monday, j = 2 gets that
                    // Wednesday in yyyy-MM-dd form. All calls in this class pass "DISPLAY_DATA".
                    if (setData.equals("SYNC_DATA")) {
                        FitnessData fitnessData = new FitnessData();
                        List<FitnessData> fitnessDataList = new ArrayList<>();
                        Calendar beginCal = Calendar.getInstance();
                        beginCal.setTime(new Date(starttime));
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String mailID = SharedPreference.getStringPreference(WeeklyStepActivity.this, "signedMail");
                        for (int j = 0; j < stepdata.size(); j++) {
                            fitnessData = new FitnessData();
                            fitnessData.setApi_date(sdf.format(new Date(beginCal.getTimeInMillis())));
                            fitnessData.setStep_count(String.valueOf(stepdata.get(j)));
                            fitnessData.setEmailid(mailID);
                            fitnessData.setDatatype("step_count");
                            fitnessDataList.add(fitnessData);
                            beginCal.add(Calendar.DATE, 1);
                        }
                    } else if (setData.equals("DISPLAY_DATA")) {
                        // Bars are matched to DAYS by x index, so entry 0 gets "M" and entry 6 the
                        // last "S".
                        BarDataSet yvalues = new BarDataSet(barchartentries, "Steps Count");
                        BarData data = new BarData(DAYS, yvalues);

                        // Disable Touch
                        barChart.setTouchEnabled(false);

                        //set color of bar chart
                        yvalues.setColor(getColor(R.color.bardataSet_lable));
                        // The chart gets its data here; the setColors call below replaces the
                        // colour set by setColor above, so bars use COLORFUL_COLORS.
                        barChart.setData(data);
                        yvalues.setValueTextSize(10f);
                        yvalues.setColors(COLORFUL_COLORS);
                        yvalues.setBarSpacePercent(75f);
                        // Starting the animation also redraws the chart with the new data.
                        barChart.animateY(2000);
                        barChart.setDescription(null);
                    }
                })
                .addOnFailureListener(e -> {
                    // On failure the completion listener returns early, so only this listener
                    // handles failures.
                    Log.i(TAG, "There was an error reading data from Google Fit", e);
                    // no bars of another week under the new label
                    if (read == displayRead) {
                        barChart.setData(null);
                    }
                });
        return stepdata;
    }

    /**
     * Turns one bucket's data set into bars. An empty set adds a single zero bar. Otherwise each
     * field of each data point adds one bar; a step-count aggregate point has one int field, so it
     * adds one bar.
     */
    private void dumpDataSetForDisplay(DataSet dataSet) {
        if (dataSet.isEmpty()) {
            barchartentries.add(new BarEntry( 0,i++));
        }
        for (DataPoint dp : dataSet.getDataPoints()) {
            for (Field field : dp.getDataType().getFields()) {
                Log.i(TAG, "\tField: " + field.getName() + " Value: " + dp.getValue(field));
                int val = dp.getValue(field).asInt();
                // Points whose original stream is "user_input" (steps typed in by hand) are drawn
                // as zero, so only recorded steps count. A sensor point with 4200 steps adds
                // BarEntry(4200, i).
                if (!"user_input".equals(dp.getOriginalDataSource().getStreamName())) {
                    Log.i(TAG, "barchartentries" + val );
                    barchartentries.add(new BarEntry( val,i++));
                }
                else {
                    Log.i(TAG, "barchartentries0" );
                    barchartentries.add(new BarEntry( 0,i++));
                }
            }
        }
    }
    /**
     * The home button closes this screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
