/*
 * Shows a bar chart of daily heart points for one Monday-based week, read from the Google Fit
 * history API, with previous and next buttons to step through weeks and a navigation drawer to
 * other screens. onCreate works out the current week with getCurrentWeek, writes the range label
 * and starts getHeartData. The button handlers recompute startTime and endTime from weekCount and
 * repeat those two calls. getHeartData resets the shared entries list and x counter i, then fills
 * them asynchronously through dumpDataHeartSet before building the chart. Each read is stamped
 * from heartRead, so a response that arrives after a newer request is dropped.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.quateto.fitnessprod.fragment.PageViewModel;
import com.quateto.fitnessprod.model.FitDataModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WeeklyHeartActivity extends Activity {

    private static final String TAG = "WeekStepFrag";
    private static final int REQUEST_PERMISSIONS = 20;
    private BarChart barChart;
    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout;
    private Toolbar toolbar;
    NavigationView navigationView;
    private TextView header_userName,header_locationName,tv_version;
    private String encryEmpNo;
    /**
     * Bar entries for the chart being built; getHeartData replaces the list on every read and
     * dumpDataHeartSet appends to it.
     */
    ArrayList<BarEntry> entries = new ArrayList<>();
    /**
     * Next x index for dumpDataHeartSet, so entry 0 is the first daily bucket; getHeartData resets
     * it to 0 before each read.
     */
    private int i=0;
    private List<FitDataModel> fitDataModelList;
    FitDataModel fitDataModel;
    /**
     * X-axis labels matched to entries by x index, Monday first, in the same order as the daily
     * buckets.
     */
    private static final String[] DAYS = new String[]{
            "M","T","W","T","F","S","S"
    };
    private Date end,start;
    private int total;
     private static final String SET_LABEL = "App Downloads";
    long startTime,endTime;
    ImageButton next,previous;
    /**
     * Week offset from the current week: 0 is this week, -1 the week before, +1 the week after.
     */
    private int weekCount = 0;
    // counts the chart reads, so that only the latest one fills the chart
    private int heartRead = 0;
    private static final int MIN_Y_VALUE = 5;
    private static final int MAX_Y_VALUE = 50;
    private static final int MAX_X_VALUE = 7;
    HashMap map = new HashMap();
    TextView tv_date;
    private static final int REQUEST_OAUTH_REQUEST_CODE = 0x1001;
    /**
     * The one colour that setColors gives every bar in the chart.
     */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(76, 175, 80)
    };
    private PageViewModel pageViewModel;
    DateFormat dateFormatter = new SimpleDateFormat("dd MMM");
    private String mobile;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_heart);
        next=findViewById(R.id.next);
        previous=findViewById(R.id.previous);
//		initialize view variable
        barChart = findViewById(R.id.fragment_verticalbarchart_chart);
        mobile = SharedPreference.getStringPreference(WeeklyHeartActivity.this,"mobile");
        tv_date=findViewById(R.id.tv_date);

        // Starts on the current week, which ends today at 23:59:59 rather than on Sunday.
        map=getCurrentWeek();
        startTime= (long) map.get("startTime");
        endTime= (long) map.get("endTime");

        // The read is asynchronous, so the chart fills later, while the label below appears at
        // once.
        getHeartData(startTime,endTime);


        setTextLabel(startTime,endTime);

        toolbar=findViewById(R.id.app_bar);
        navigationView=findViewById(R.id.navview);
        drawerLayout=findViewById(R.id.drawer_layout);
        actionBarDrawerToggle=new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.nav_open,R.string.nav_close);
        actionBarDrawerToggle.getDrawerArrowDrawable().setColor(getColor(R.color.white));
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        View headerView =navigationView.getHeaderView(0);
        header_userName=headerView.findViewById(R.id.header_title);
        tv_version=headerView.findViewById(R.id.tv_version);
        TextView tv_toolbar=findViewById(R.id.toolbar_title);
        String versionName = SharedPreference.getStringPreference(this,"versionName");
        tv_version.setText("V"+versionName);


        encryEmpNo=SharedPreference.getStringPreference(WeeklyHeartActivity.this,getResources().getString(R.string.encryptEmpNo));
        header_userName.setText(SharedPreference.getStringPreference(WeeklyHeartActivity.this,getResources().getString(R.string.username)));
        tv_toolbar.setText(getResources().getString(R.string.weekly_heart));




        // Steps back one week, updates both buttons' colours, then relabels and rereads the chart
        // for the new range.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal;
                weekCount = weekCount-1;
                final int userSelectedWeekCount = weekCount;
                // The button turns light grey once the offset reaches -5, five weeks back, and
                // keeps the primary colour otherwise.
                if(weekCount==-5){
                    previous.setBackgroundColor(Color.LTGRAY);
                }else{
                    previous.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
                next.setBackgroundColor(weekCount==5 ? Color.LTGRAY : getResources().getColor(R.color.colorPrimary));
                // Offset 0 goes through getCurrentWeek, so returning to this week again ends the
                // range today instead of on Sunday.
                if(userSelectedWeekCount==0){
                    map=getCurrentWeek();
                    startTime= (long) map.get("startTime");
                    endTime= (long) map.get("endTime");
                }else{
                    // Moves to the Sunday that ends this Monday-based week, then shifts by the
                    // offset. For example, on a Wednesday with offset -1, the end is the Sunday
                    // three days back at 23:59:59.
                    cal = Calendar.getInstance();
                    cal.setFirstDayOfWeek(Calendar.MONDAY);
                    cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    cal.add(Calendar.WEEK_OF_YEAR, userSelectedWeekCount);
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);
                    endTime= cal.getTimeInMillis();
                    Log.i(TAG,"endTime"+new Date(endTime));
                    // Setting Monday on the same calendar goes back six days within that week and
                    // gives the start at 00:00:00, so endTime must be read first.
                    cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    startTime= cal.getTimeInMillis();
                    Log.i(TAG,"startTime"+new Date(startTime));

                }
                setTextLabel(startTime,endTime);
                getHeartData(startTime,endTime);
            }
        });

        // Mirrors the previous handler one week forward; it turns grey at +5, and offset 0 again
        // uses getCurrentWeek.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal;
                weekCount = weekCount+1;
                int userSelectedWeekCount = weekCount;
                if(weekCount==5){
                    next.setBackgroundColor(Color.LTGRAY);
                }else{
                    next.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
                previous.setBackgroundColor(weekCount==-5 ? Color.LTGRAY : getResources().getColor(R.color.colorPrimary));
                if(userSelectedWeekCount==0){
                    map=getCurrentWeek();
                    startTime= (long) map.get("startTime");
                    endTime= (long) map.get("endTime");
                }else{
                    cal = Calendar.getInstance();
                    cal.setFirstDayOfWeek(Calendar.MONDAY);
                    cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    cal.add(Calendar.WEEK_OF_YEAR, userSelectedWeekCount);
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);
                    endTime= cal.getTimeInMillis();
                    Log.i(TAG,"endTime"+new Date(endTime));
                    cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    startTime= cal.getTimeInMillis();
                    Log.i(TAG,"startTime"+new Date(startTime));

                }
                setTextLabel(startTime, endTime);
                getHeartData(startTime,endTime);
            }
        });


        // Each menu item except logout opens its screen and closes the drawer; logout shows the
        // confirmation dialog first.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected( @NonNull MenuItem item) {

                switch (item.getItemId()) {


                    case R.id.nav_logout:
                        logoutDialog();
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;


                        case R.id.nav_home:
                        Intent intent = new Intent(WeeklyHeartActivity.this, HomeActivity.class);
                        startActivity(intent);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;


                    case R.id.nav_goal:
                        Intent intent2 = new Intent(WeeklyHeartActivity.this, GoalActivity.class);
                        startActivity(intent2);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;

                        case R.id.nav_leaderBoard:
                        Intent intent3 = new Intent(WeeklyHeartActivity.this, LeaderBoardActivity.class);
                        startActivity(intent3);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;

                    case R.id.nav_pmeData:
                            Intent intent4 = new Intent(WeeklyHeartActivity.this, PmeWebViewActivity.class);
                            // Passes the stored encrypted employee number under the key
                            // "encryptEmpNo".
                            intent4.putExtra("encryptEmpNo",encryEmpNo);
                            startActivity(intent4);
                            drawerLayout.closeDrawer(GravityCompat.START);
                            break;

                    case R.id.nav_setPreference:
                        Intent intent5 = new Intent(WeeklyHeartActivity.this, PreferenceActivity.class);
                        startActivity(intent5);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;

                    default:
                        break;
                }

                // Returns true for every item, default included, so any selection is treated as
                // handled.
                return true;
            }
        });

    }



    /**
     * Writes the range as two "dd MMM" dates joined by " to ", after the "Heart Count -" prefix.
     */
    private void setTextLabel(long startTime, long endTime) {
        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);
        tv_date.setText("Heart Count -"+dateFormatter.format(startDate).concat(" to ").concat(dateFormatter.format(endDate)));
    }

    //get current week start and end date
    public HashMap<String,Long> getCurrentWeek() {
        Calendar cal;
        long firstDay=0;
        long lastDay=0;
        HashMap<String,Long> map = new HashMap<String,Long>();
        cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(new Date());
        // The end comes from today's date, not Sunday, so it has to be taken before the day of
        // week is changed.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        lastDay= cal.getTimeInMillis();
        map.put("endTime",lastDay);
        Log.i(TAG,"heartEndTime"+new Date(lastDay));
        // Moves back to this week's Monday, because setFirstDayOfWeek set Monday as the first day.
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        firstDay= cal.getTimeInMillis();
        map.put("startTime",firstDay);
        Log.i(TAG,"heartStartTime"+new Date(firstDay));
        return map;
    }

    //get daily heart points for the given range and show them in the chart

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void getHeartData(long startTime, long endTime) {
        // Clears the previous week's entries and x counter so the new chart starts again at index
        // 0.
        fitDataModelList = new ArrayList<>();
        fitDataModel=new FitDataModel();
        entries = new ArrayList<>();
        i = 0;
        // Stamps this request. The callbacks compare the stamp with heartRead, so if the user taps
        // again before the response arrives, only the newest read changes the chart.
        final int read = ++heartRead;

        DataSource ds = new DataSource.Builder()
                .setDataType(DataType.TYPE_HEART_POINTS)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("heart_minutes")
                .setAppPackageName("com.google.heart_minutes")
                .build();
        // Asks for aggregated heart points in one-day buckets starting at startTime. Because
        // startTime is local Monday midnight, each bucket lines up with one label in DAYS.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_HEART_POINTS, DataType.AGGREGATE_HEART_POINTS)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();
        FitnessOptions fitnessOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_HEART_POINTS,FitnessOptions.ACCESS_READ)
                        .build();
        Log.i(TAG,"heartStartTime"+startTime);
        Log.i(TAG,"heartEndTime"+endTime);
        // Reads with the Google account granted read access to heart points under fitnessOptions.
        Fitness.getHistoryClient(this, GoogleSignIn.getAccountForExtension(this, fitnessOptions))
                .readData(readRequest)
                .addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
                    @Override
                    public void onSuccess(DataReadResponse dataReadResponse) {
                        // A read for a week the user has since left fills nothing.
                        if (read != heartRead) {
                            return;
                        }
                        // Buckets arrive in time order, so each bucket's entries take the next x
                        // indexes. For the current week viewed on a Wednesday, three buckets give
                        // x 0 to 2, labelled M, T and W.
                        for (Bucket bucket : dataReadResponse.getBuckets()) {
                            for(DataSet dataSet : bucket.getDataSets()) {
                                long startTime = bucket.getStartTime(TimeUnit.MILLISECONDS);
                                Log.i(TAG, "HeartPointDate" + new Date(startTime).toString());
                                dumpDataHeartSet(dataSet);
                            }
                        }

                        for(BarEntry entry:entries) {
                            Log.i(TAG,"hearthEntries-val" + entry.getVal());
                        }

                        // Uses the DAYS labels, so the xIndex values stored in the entries pick
                        // the label under each bar.
                        BarDataSet bardataset = new BarDataSet(entries, "Heart Points");
                        BarData data = new BarData(DAYS, bardataset);
                        barChart.setTouchEnabled(false);
                        bardataset.setColor(getColor(R.color.heart_lable));
                        barChart.setData(data);
                        bardataset.setValueTextSize(10f);
                        // Replaces the colour set two lines above, so every bar is drawn green.
                        bardataset.setColors(COLORFUL_COLORS);
                        // A high bar-space percentage makes the bars thin, with wide gaps between
                        // them.
                        bardataset.setBarSpacePercent(75);
                        barChart.animateY(2000);
                        barChart.setDescription(null);
                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the chart is emptied, since the label already shows the new
                        // range.
                        Log.i(TAG, "There was an error reading data from Google Fit", e);
                        if (read == heartRead) {
                            barChart.setData(null);
                        }
                    }
                });
    }

    /**
     * Turns one daily data set into bar entries at the next x indexes. An empty set still adds a
     * zero bar, so days with no heart points keep their place. For example, an empty Monday gives
     * (0, x 0) and a Tuesday point of 12.5 gives (12.5, x 1).
     */
    private void dumpDataHeartSet(DataSet dataSet) {
        if (dataSet.isEmpty()) {
            entries.add(new BarEntry(0, i++));
        }
        // Each data point adds its own entry; its height is the float from FIELD_INTENSITY, which
        // is where the aggregated heart points are read from.
        for (DataPoint dp : dataSet.getDataPoints()) {
            float val;
             val = dp.getValue(Field.FIELD_INTENSITY).asFloat();
            entries.add(new BarEntry(val, i++));
        }

    }

    /**
     * Asks the user to confirm before logging out; the dialog can be cancelled with the back
     * button or by tapping outside it.
     */
    private void logoutDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(WeeklyHeartActivity.this);

        builder.setMessage(getString(R.string.logout_alert))
                .setCancelable(true)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Marks the stored login status as "NO" before the login screen is
                                // opened.
                                SharedPreference.setStringPreference(WeeklyHeartActivity.this, "LOGINSTATUS", "NO");
                                Intent intent = new Intent(WeeklyHeartActivity.this, LoginActivity.class);
                                startActivity(intent);
                                // Closes this activity and the ones below it in the task, so back
                                // does not return to the logged-in screens.
                                finishAffinity();
                                Toast.makeText(getApplicationContext(),"Logged out successfully", Toast.LENGTH_SHORT).show();

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.dismiss();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.setTitle("Alert!");
        alert.setIcon(android.R.drawable.ic_dialog_alert);

        // show the builder message
        alert.show();
    }


    /**
     * The home button finishes this activity; every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
