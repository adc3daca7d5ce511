/*
 * Shows a home dashboard of today's fitness values and a seven-day step chart read from the
 * Fitness History API, and uploads step, hourly step, heart-point, move-minute, distance and
 * calorie history to a REST service. onCreate binds the views and computes the last seven days,
 * which starts the chart read. It then subscribes to step recording, reads today's steps and
 * starts GetLastSynDate. onResume reads the goals and preference flags and reads today's heart
 * points, calories, distance and move minutes only where the flags allow. When GetLastSynDate
 * returns the last synced date, it sets the shared startTime and endTime and starts six
 * asynchronous history reads, whose callbacks build FitnessData or FitHourlyData lists and post
 * them through PostFitnessData or PostDetailData. The readers share the counter i, the sdf
 * formatter and their per-read entry lists, and each resets its own list and i before its read
 * starts.
 */
package com.quateto.fitnessprod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quateto.fitnessprod.fragment.PageViewModel;
import com.quateto.fitnessprod.model.FitDataModel;
import com.quateto.fitnessprod.model.FitHourlyData;
import com.quateto.fitnessprod.model.FitnessData;
import com.quateto.fitnessprod.model.PreferenceResponse;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.json.simple.JSONObject;

public class HomeActivity extends Activity{

    /**
     * Two progress bars: progressBar shows today's step total and hb_progress_bar shows today's
     * heart points. onResume sets each bar's maximum from the stored step and heart goals, so the
     * fill is the day's value against the goal; for example 4000 steps on a 10000 goal fills 40
     * percent.
     */
    private ProgressBar progressBar,hb_progress_bar;
    private TextView progressText, tv_mi,hb_progress_text;
    private TextView tv_stepCount,tv_heartValue;

    /**
     * Formats distance in kilometres with exactly two decimals and is shared by all instances;
     * getDistance divides metres by 1000 before formatting.
     */
    private static final DecimalFormat df = new DecimalFormat("0.00");
    private static final String TAG = "SpeedDial";

    /**
     * Counts completed heart-point, move-minute, distance and calorie reads; each of those
     * completion callbacks increments it once, after a successful read. Because it is static, the
     * count carries over to later instances of this activity in the same process.
     */
    private static int datacounter=0;
    /**
     * Holds the raw response body of the last-synced-date request; GetLastSynDate stores it here
     * before parsing the Last_Date value out of it, and as a static field it outlives the activity
     * instance.
     */
    private static String lastSyncDate="";
    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout;
    BottomNavigationView bottomNavigationView;
    TextView tvDate;
    private Menu nav_Menu,bottom_menu;
    private Toolbar toolbar;
    private TextView tv_calories, tv_moveMin;
    private static final String[] DAYS = { "M", "T", "W", "T", "F", "S", "S" };
    NavigationView navigationView;
    /**
     * One-colour arrays handed to BarDataSet.setColors; with a single entry every bar gets that
     * colour. COLORFUL_COLORS is applied to the seven-day step chart.
     */
    public static final int[] COLORFUL_COLORS = { Color.rgb(87, 151, 229)};
    public static final int[] COLORFUL_COLORS_heart = { Color.rgb(76, 175, 80)};
    private BarChart barChart_steps, barChart_heart;
    private GoogleApiClient mGoogleApiClient;
    private String currentTime, mobile;
    private SimpleDateFormat sdf;
    private Date resultdate;
    /**
     * Time range in epoch milliseconds shared by several methods. onCreate first sets it to the
     * last seven days, getWeekHeartData and getWeekStepsData set it to the previous
     * Monday-to-Sunday week, and GetLastSynDate overwrites it with the last synced date through
     * the end of yesterday before starting the history reads. Each reader receives the range as
     * arguments, so a later change does not affect a read already started.
     */
    long startTime ,endTime;
    private String count;
    private TextView heart_rate_text,steps_count_text;
    private ImageView iv_heart;
    /**
     * Week offset for getWeekStepsData, which sets it to -1 before shifting the calendar back one
     * week.
     */
    private static int weekCount = 0;
    private float heartCount;
    /**
     * Shared by the callbacks for today's move minutes and today's steps. Whichever of the two
     * completes last leaves its value here, while each writes its own view from the value it has
     * just stored.
     */
    private long total;
    private static int hearthCount = 0;
    private PageViewModel pageViewModel;
    private TextView header_userName,tv_version;
    private TextView titleCalorie,titleDist,titleMoveMin;
    private String token,encryEmpNo,pmeStatus,email,url;
    private TextView tvLeaderBoard;
    private LinearLayout llweekSteps, llweekHeartPt,llPme;
    private long hearthTotal_count;
    private int pStatus = 0;
    private Handler handler = new Handler();
    /**
     * This is the shared x index for every dump method but the chart's. Each reader resets it
     * before starting its read, and the dump callbacks increment it as they add bars.
     */
    int i=0;
    HashMap<Integer, Integer> barColorMap;
    FitDataModel fitDataModel;
    private List<FitDataModel> fitDataModelList;
    private LinkedHashMap<String, Long> mapDate;

    /**
     * barchartentries holds the bars of the seven-day step chart and takes each x index from its
     * own size; entries is filled by dumpDataStep using the shared counter i.
     */
    ArrayList<BarEntry> barchartentries = new ArrayList<>();
    ArrayList<BarEntry> entries = new ArrayList<>();
    /**
     * Per-day step records built by getStepsDataWeekly for upload. The key is the bucket's start
     * date as yyyy-MM-dd, and the value is a list whose element 0 is the step count and element 1
     * is "1" for sensor data or "0" for manual input. The LinkedHashMap keeps insertion order, so
     * days are uploaded oldest first, and putting the same date again replaces the earlier value
     * rather than adding a day.
     */
    LinkedHashMap<String,ArrayList> mapweeklydata = new LinkedHashMap<>();
    /**
     * stepdata receives the chart bar values after the seven-day read, and heartdata, movemindata,
     * distancedata and caloriesdata receive the values of their weekly readers. Each list is
     * replaced with a new one at the start of its reader.
     */
    ArrayList stepdata = new ArrayList<>();
    ArrayList stepsource = new ArrayList<>();
    ArrayList heartdata = new ArrayList<>();
    ArrayList movemindata = new ArrayList<>();
    ArrayList distancedata = new ArrayList<>();
    ArrayList caloriesdata = new ArrayList<>();
    ArrayList<BarEntry> hearthWeekEntries = new ArrayList<>();
    ArrayList<BarEntry> moveminEntries = new ArrayList<>();
    ArrayList<BarEntry> distanceEntries = new ArrayList<>();
    ArrayList<BarEntry> caloriesentries = new ArrayList<>();
    /**
     * One row per hourly data set, each row either empty or holding count, source flag, date,
     * start time and end time. Unlike the other per-read lists, it is not reassigned at the start
     * of getHourlyStepsDataWeekly, so rows accumulate for the life of the activity.
     */
    List<ArrayList> hourlystepsource = new ArrayList<>();
    /**
     * Holds the range returned by getCurrentWeek under the keys "startTime" and "endTime".
     */
    HashMap map = new HashMap<>();
    int xindex = 0;
    int manualEntry = 0;

    /**
     * Binds the views, reads the stored user values, wires the drawer, the bottom bar and the card
     * clicks, and starts three independent asynchronous flows: the seven-day chart read through
     * getCurrentWeekStepData, today's step total, and the last-synced-date request that leads to
     * the history upload. Today's heart points, calories, distance and move minutes are not read
     * here; onResume reads them according to the stored preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        hb_progress_bar=findViewById(R.id.hb_progress_bar);
        hb_progress_text=findViewById(R.id.hb_progress_text);

        tv_stepCount = findViewById(R.id.tv_stepCount);
        tv_heartValue=findViewById(R.id.heartValue);
        barChart_steps = findViewById(R.id.barChart_steps);
        barChart_heart = findViewById(R.id.barChart_heart);

        tv_calories = findViewById(R.id.tv_calories);
        tv_moveMin = findViewById(R.id.tv_moveMin);
        tv_mi = findViewById(R.id.tv_mi);

        llweekSteps =findViewById(R.id.llweekSteps);
        llweekHeartPt =findViewById(R.id.llweekHeartPt);
        llPme =findViewById(R.id.llPme);
        tvLeaderBoard=findViewById(R.id.tvLeaderBoard);


        mobile=SharedPreference.getStringPreference(HomeActivity.this,"mobile");
        // This sdf pattern formats only currentTime. Several readers later replace sdf with a
        // yyyy-MM-dd format, so code that reads sdf after those reads must not assume this
        // pattern.
        sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        resultdate = new Date(System.currentTimeMillis());
        currentTime = sdf.format(resultdate);
        heart_rate_text = findViewById(R.id.heart_rate_text);
        iv_heart = findViewById(R.id.iv_heart);
        steps_count_text = findViewById(R.id.steps_count_text);

        toolbar = findViewById(R.id.app_bar);
        TextView txt = findViewById(R.id.toolbar_title);
       txt.setText(getResources().getString(R.string.title));
        bottomNavigationView=findViewById(R.id.bottomNav);
        bottomNavigationView.setSelectedItemId(R.id.bottom_nav_home);
        navigationView=findViewById(R.id.navview);
        drawerLayout=findViewById(R.id.drawer_layout);

         // The toggle ties the toolbar's navigation icon to the drawer. It has to be added as a
         // drawer listener so the icon follows the drawer as it slides, and syncState sets the
         // icon to match the drawer's current open or closed state.
         actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.nav_open,
                 R.string.nav_close);
         actionBarDrawerToggle.getDrawerArrowDrawable().setColor(getColor(R.color.white));

        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        actionBarDrawerToggle.syncState();

        // The navigation header is a separate view, so its title and version texts are looked up
        // on the header rather than on the activity.
        View header_navigationView=  navigationView.getHeaderView(0);
        header_userName=header_navigationView.findViewById(R.id.header_title);
        tv_version=header_navigationView.findViewById(R.id.tv_version);
        header_userName.setText(SharedPreference.getStringPreference(HomeActivity.this,getResources().getString(R.string.username)));

        titleCalorie = findViewById(R.id.txt_calorie);
        titleDist = findViewById(R.id.txtDist);
        titleMoveMin = findViewById(R.id.txtMoveMin);

        String version= SharedPreference.getStringPreference(HomeActivity.this,"versionName");

        tv_version.setText("V "+version);

        // These four values are read once, when the activity is created. token goes into every
        // upload body. encryEmpNo is passed as the "encryptEmpNo" extra to the web view screen.
        // pmeStatus decides in onResume whether that screen's entries are shown. email is a field
        // that the readers shadow with a local value read from the "signedMail" key.
        token= SharedPreference.getStringPreference(HomeActivity.this,getResources().getString(R.string.token));
        encryEmpNo=SharedPreference.getStringPreference(HomeActivity.this,getResources().getString(R.string.encryptEmpNo));
        pmeStatus=SharedPreference.getStringPreference(HomeActivity.this,getResources().getString(R.string.pmeStatus));
        email=SharedPreference.getStringPreference(HomeActivity.this,getResources().getString(R.string.userEmail));


        tvLeaderBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(HomeActivity.this, LeaderBoardActivity.class);
                startActivity(i);
            }
        });
        // Computes the last-seven-days range into startTime and endTime; getCurrentWeek also
        // starts the asynchronous step chart read as a side effect.
        getCurrentWeekStepData();
        // The title texts and the cards below open the same two weekly screens, but only the card
        // clicks add the "DATA_POINT" extra.
        heart_rate_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(HomeActivity.this,WeeklyHeartActivity.class);
                startActivity(i);

            }
        });

        steps_count_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(HomeActivity.this,WeeklyStepActivity.class);
                startActivity(i);
            }
        });

        // Starts recording cumulative steps for the signed-in account; the chart and the totals
        // are read from history and do not wait for this call to finish.
        subscribe();
         // Also writes LOGINSTATUS "YES" before starting the read of today's steps.
         getStepData();

         // Starts the chain that ends in the history upload: GetLastSynDate asks the server for
         // the last synced date, and its onPostExecute starts the six history reads.
         getLastSyncDate();


        llweekSteps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(HomeActivity.this,WeeklyStepActivity.class);
                i.putExtra("DATA_POINT","steps");
                startActivity(i);
            }
        });

        llweekHeartPt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(HomeActivity.this,WeeklyHeartActivity.class);
                i.putExtra("DATA_POINT","heartpt");
                startActivity(i);
            }
        });


        llPme.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent i=new Intent(HomeActivity.this,PmeWebViewActivity.class);
                i.putExtra("encryptEmpNo", encryEmpNo);
                startActivity(i);

            }
        });

        // Every drawer item except home starts its screen and then closes the drawer; returning
        // true marks the tapped item as selected. The logout item only opens the confirmation
        // dialog, so the drawer closes whether or not the user confirms.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                switch (menuItem.getItemId()){

                    case R.id.nav_home:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;
                    case R.id.nav_goal:
                        Intent intent=new Intent(HomeActivity.this, GoalActivity.class);
                        startActivity(intent);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;
                    case R.id.nav_pmeData:
                        Intent intent2=new Intent(HomeActivity.this,PmeWebViewActivity.class);
                        intent2.putExtra("encryptEmpNo", encryEmpNo);
                        startActivity(intent2);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;
                    case R.id.nav_setPreference:
                        Intent intent5=new Intent(HomeActivity.this,PreferenceActivity.class);
                        startActivity(intent5);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;
                    case R.id.nav_leaderBoard:
                        Intent intent4=new Intent(HomeActivity.this, LeaderBoardActivity.class);
                        startActivity(intent4);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;
                    case R.id.nav_logout:
                        logoutDialog();
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;
                    default:
                        break;

                }

                return true;
            }
        });

        // Returning false only for unknown items leaves the highlighted tab unchanged for them,
        // while the other items return true. overridePendingTransition(0,0) switches screens
        // without animation. The home item does nothing because this screen is already shown.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.bottom_nav_home:
                        break;

                    case R.id.bottom_nav_goal:
                        startActivity(new Intent(HomeActivity.this,GoalActivity.class));

                        overridePendingTransition(0,0);
                        return true;

                    case R.id.bottom_nav_pme:
                        Intent i=new Intent(HomeActivity.this, PmeWebViewActivity.class);
                        i.putExtra("encryptEmpNo", encryEmpNo);
                        startActivity(i);

                        overridePendingTransition(0,0);
                        break;
                    case R.id.bottom_nav_preference:
                        startActivity(new Intent(HomeActivity.this,PreferenceActivity.class));
                        overridePendingTransition(0,0);
                        return true;
                    default:
                        return false;

                }
                return true;
            }
        });
    }

   /**
    * Keeps the seven-day range from getCurrentWeek in startTime and endTime; the casts unbox the
    * Long values from the raw HashMap, which getCurrentWeek fills with both keys.
    */
   private void getCurrentWeekStepData()
   {
       map = getCurrentWeek();
       startTime = (Long) map.get("startTime");
       endTime = (Long) map.get("endTime");
   }

    /**
     * Builds the range from the start of the day six days ago to 23:59:59 today, which covers
     * seven calendar days including today, and starts the chart read for that range before
     * returning it. For example, a call on a Wednesday afternoon yields the previous Thursday at
     * 00:00:00 through Wednesday at 23:59:59. Milliseconds are not reset, so both ends keep the
     * current millisecond.
     */
    public HashMap<String,Long> getCurrentWeek()
    {
        HashMap<String,Long> map = new HashMap<>();
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(new Date());

        // end of today
        cal.set(Calendar.HOUR_OF_DAY,23);
        cal.set(Calendar.MINUTE,59);
        cal.set(Calendar.SECOND,59);
        long end = cal.getTimeInMillis();
        map.put("endTime",end);
        Log.i(TAG, "endTime" + new Date(end));

        // start of the day six days ago
        cal.setTime(new Date());
        // add normalises across month and year boundaries, so six days before the third day of a
        // month lands near the end of the month before.
        cal.add(Calendar.DAY_OF_YEAR, -6);
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        long start = cal.getTimeInMillis();
        map.put("startTime",start);
        Log.i(TAG, "startTime" + new Date(start));

        // The list returned by the chart read is discarded here; the chart is drawn from that
        // read's callback.
        getStepsDataWeeklyForDisplay(start,end);

        return map;
    }


    /**
     * Turns a data set into bars in the entries list: one bar per field of each data point, and
     * one zero bar for an empty set. The x index comes from the shared counter i, which the weekly
     * readers also reset and advance, so the indexes here depend on what ran before.
     */
    private void dumpDataStep(DataSet dataSet) {
        if (dataSet.isEmpty()) {
            entries.add(new BarEntry(0,i++));
        }
        for (DataPoint dp : dataSet.getDataPoints()) {
            for (Field field : dp.getDataType().getFields()) {
                Log.i(TAG, "\tField: " + field.getName() +
                        " Value: " + dp.getValue(field));

                // asInt reads the field as an integer, so this suits integer fields such as step
                // counts.
                float stepCountInfo = dp.getValue(field).asInt();
                 Log.d("stepCountInfoo","stepCountInfoo"+stepCountInfo);
                entries.add(new BarEntry(stepCountInfo, i++));
            }
        }

    }

    /**
     * Asks for confirmation before logging out. On Ok it stores LOGINSTATUS "NO", starts the login
     * screen and closes every activity of this task with finishAffinity, so back does not return
     * here. The dialog is cancelable, so back or Cancel leaves the user logged in.
     */
    private void logoutDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.logout_alert))
                .setCancelable(true)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                SharedPreference.setStringPreference(HomeActivity.this, "LOGINSTATUS","NO");
                                Intent i=new Intent(HomeActivity.this, LoginActivity.class);
                                startActivity(i);
                                HomeActivity.this.finishAffinity();
                                Toast.makeText(getApplicationContext(),"Logged out successfully",
                                        Toast.LENGTH_SHORT).show();
                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Alert!");
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    /**
     * Reads today's move minutes for the last signed-in account and shows them. readDailyTotal
     * returns at most one data point for the day, so the duration field of the first point is the
     * total, and an empty set means no recorded minutes and shows 0. Only a success listener is
     * attached, so a failed read leaves the view as it was.
     */
    private void getMoveMin()
    {
        Fitness.getHistoryClient(this, GoogleSignIn.getLastSignedInAccount(this)).readDailyTotal(DataType.TYPE_MOVE_MINUTES).addOnSuccessListener(new OnSuccessListener<DataSet>() {
            @Override
            public void onSuccess(DataSet dataSet) {
                total =
                        dataSet.isEmpty()
                                ? 0
                                : dataSet.getDataPoints().get(0).getValue(Field.FIELD_DURATION).asInt();
                Log.i(TAG, "Total MoveMinutes: " + total);
                tv_moveMin.setText(""+total);
            }
        });
    }


    /**
     * Shows today's distance in kilometres, with an empty set giving 0 and showing "0.00". If
     * formatting throws, the view is set to an empty string. A failure of the read itself is only
     * logged.
     */
    private void getDistance()
    {
        Fitness.getHistoryClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .readDailyTotal(DataType.TYPE_DISTANCE_DELTA)
                .addOnSuccessListener(dataSet -> {
                    float totalDistance =
                            dataSet.isEmpty()
                                    ? 0
                                    : dataSet.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE).asFloat();

                    // The distance field is in metres; for example 2345.6 metres becomes 2.3456
                    // here and is then formatted as "2.35".
                    totalDistance =totalDistance/1000;
                    String totalDistanceValue = "";
                    try {
                        totalDistanceValue = df.format(totalDistance);

                    }catch (Exception e)
                    {

                    }
                    Log.i(TAG, "Total Distance: " + totalDistanceValue);
                    tv_mi.setText(""+totalDistanceValue);
                })
                .addOnFailureListener(e -> Log.i(TAG, "There was an error reading distance from Google Fit", e));


    }

    /**
     * Computes the previous Monday-to-Sunday week, stores it in the shared startTime and endTime,
     * and reads and uploads that week's heart points through getHeartDataWeekly. With Monday as
     * the first day of the week, setting Sunday moves to the Sunday that ends the current week,
     * and subtracting one week gives the Sunday that ends last week. Setting Monday then moves to
     * the start of that same week; on a Wednesday this gives last week's Monday 00:00:00 to last
     * week's Sunday 23:59:59.
     */
    private void getWeekHeartData()
    {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.add(Calendar.WEEK_OF_MONTH, -1);


        // end week time

        cal.set(Calendar.HOUR_OF_DAY,23);
        cal.set(Calendar.MINUTE,59);
        cal.set(Calendar.SECOND,59);
        endTime = cal.getTimeInMillis();
        Log.i(TAG, "heartEndTime" + new Date(endTime));

        // start week time

        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        startTime = cal.getTimeInMillis();
        Log.i(TAG, "heartStartTime" + new Date(startTime));


        setTextLabel(startTime,endTime);
        getHeartDataWeekly(startTime, endTime);
    }

    /**
     * Computes the same previous Monday-to-Sunday range as getWeekHeartData, using a UK English
     * calendar and the weekCount offset, and stores it in startTime and endTime; it starts no
     * read.
     */
    private void getWeekStepsData() {
        weekCount = -1;
        Calendar cal=Calendar.getInstance(new Locale("en", "UK"));
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.add(Calendar.WEEK_OF_MONTH, weekCount);
        cal.set(Calendar.HOUR_OF_DAY,23);
        cal.set(Calendar.MINUTE,59);
        cal.set(Calendar.SECOND,59);
        endTime = cal.getTimeInMillis();
        Log.i("chartenddate", "chartenddate" + new Date(endTime));

        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        startTime = cal.getTimeInMillis();
        Log.i("chartenddate", "chartstartdate" + new Date(startTime));


        setTextLabel(startTime,endTime);
    }

    /**
     * Shows today's heart points on the text views and the heart progress bar, whose maximum
     * onResume sets from the heart goal. The intensity field of the first point holds the day's
     * total, and an empty set shows 0. Only a success listener is attached.
     */
    private void getHeartData()
    {
        Fitness.getHistoryClient(this, GoogleSignIn.getLastSignedInAccount(this)).readDailyTotal(DataType.TYPE_HEART_POINTS).addOnSuccessListener(new OnSuccessListener<DataSet>() {
            @Override
            public void onSuccess(DataSet dataSet) {
                heartCount =
                        dataSet.isEmpty()
                                ? 0
                                : dataSet.getDataPoints().get(0).getValue(Field.FIELD_INTENSITY).asFloat();

                Log.i(TAG, "Total Heart rate: " + heartCount);
                // The cast truncates, so 12.7 points shows as 12 and fills the bar to 12.
                int totalHeartCount=(int) heartCount;
                hb_progress_text.setText(""+totalHeartCount);
                tv_heartValue.setText(totalHeartCount +" pts "+ "\n" +" Today");
                hb_progress_bar.setProgress(totalHeartCount);

            }
        });
    }

    /**
     * Shows today's step total as text and on the progress bar, with an empty set counted as 0.
     * Before reading, it stores LOGINSTATUS "YES", so reaching this screen records the user as
     * logged in even if the read then fails.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void getStepData() {
        SharedPreference.setStringPreference(HomeActivity.this, "LOGINSTATUS","YES");

        Fitness.getHistoryClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                .addOnSuccessListener(dataSet -> {
                    total = dataSet.isEmpty()? 0 :
                            dataSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();

                    Log.i(TAG, "Total steps: " + total);
                    progressText.setText(""+total);
                    tv_stepCount.setText(total + " Steps today");
                    // The long total is cast to int for the bar; a total above the bar's maximum
                    // shows a full bar.
                    progressBar.setProgress((int) total);
                });


    }

    /**
     * Shows today's calories expended as a whole number, with an empty set showing 0. Only a
     * success listener is attached, so a failed read leaves the view unchanged.
     */
    private void getCaloriesData()
    {
        Fitness.getHistoryClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .readDailyTotal(DataType.TYPE_CALORIES_EXPENDED)
                .addOnSuccessListener(new OnSuccessListener<DataSet>() {
                    @Override
                    public void onSuccess(DataSet dataSet) {
                        float totals;
                        totals =
                                dataSet.isEmpty()
                                        ? 0
                                        : dataSet.getDataPoints().get(0).getValue(Field.FIELD_CALORIES).asFloat();

                        Log.i(TAG, "Total steps: " + totals);
                        double calories = totals;

                        try {
                            // Math.ceil rounds up, so 1834.2 becomes 1835.0 and shows as 1835.
                            calories = Math.ceil(calories);
                        }catch (Exception e)
                        {

                        }

                        int total1 = (int) calories;
                        tv_calories.setText(""+total1);
                    }
                });


    }

    /**
     * Subscribes the last signed-in account to cumulative step recording; the outcome is only
     * logged, and nothing waits for it.
     */
    public void subscribe() {
        // To create a subscription, invoke the Recording API. As soon as the subscription is
        // active, fitness data will start recording.
        Fitness.getRecordingClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .subscribe(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .addOnCompleteListener(
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Log.i(TAG, "Successfully subscribed!");
                                } else {
                                    Log.w(TAG, "There was a problem subscribing.", task.getException());
                                }
                            }
                        });
    }

    private void setTextLabel(long swipeStart, long swipeEnd) {
        Date wkStartDate = new Date(swipeStart);
        Date wkEndDate = new Date(swipeEnd);
    }

    /**
     * Reads the step count per day for the given range and draws the seven-day bar chart. It
     * resets barchartentries, stepdata and i and builds a daily aggregate request on the
     * estimated-steps stream. In the completion callback it turns each bucket's data set into
     * bars, copies the bar values into stepdata, labels the days and sets the chart. The method
     * returns stepdata before the read finishes, so the caller gets the list that the callback
     * fills later.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private ArrayList getStepsDataWeeklyForDisplay(long startTimes, long endTimes)
    {
        barchartentries = new ArrayList<>();
        stepdata=new ArrayList<>();
        i = 0;
        // The daily upload and hourly readers build the same data source, so chart, daily and
        // hourly counts come from one stream.
        DataSource datasource = new DataSource.Builder()
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .setAppPackageName("com.google.android.gms")
                .build();

        // bucketByTime with one day splits the range into one bucket per day, so the seven-day
        // range gives seven buckets and, through dumpDataSetForDisplay, seven bars in date order.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(datasource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTimes, endTimes, TimeUnit.MILLISECONDS)
                .build();

        // getAccountForExtension pairs the signed-in account with read access to step count deltas
        // for this request.
        FitnessOptions fitnessOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .build();

        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
        Fitness.getHistoryClient(this, account)
                .readData(readRequest)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return; // the failure listener logs it
                    }
                    // Each bucket holds one data set for the single aggregate that was requested.
                    for (Bucket bucket : task.getResult().getBuckets()) {
                        for (DataSet dataSet : bucket.getDataSets()) {
                            long stepsDate= bucket.getStartTime(TimeUnit.MILLISECONDS);
                            Log.i(TAG, "stepsDate"+ new Date(stepsDate).toString());
                            dumpDataSetForDisplay(dataSet);
                        }
                    }

                    for(BarEntry dd : barchartentries)
                    {
                        stepdata.add(dd.getVal());
                        Log.i(TAG, "entries-val-steps"+ dd.getVal());
                    }

                    // The day name follows the default locale and only its first character is
                    // kept, so in English Tuesday and Thursday both show as "T".
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE dd-MMM-yyyy");
                    // first letter of the day name for each of the last seven days, ending today
                    String[] days=new String[7];
                    int idx=0;

                    // Offsets -6 through 0 give seven labels, oldest first, which line up with the
                    // seven bars of the range from getCurrentWeek, which also starts six days
                    // back.
                    for (int i1 = -6; i1 <= 0; i1++) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, i1);
                        Date date = calendar.getTime();
                        String name = simpleDateformat.format(date.getTime());
                        days[idx] = name.substring(0,1);
                        idx++;
                    }

                    // BarData pairs the x labels with the bars by x index, which is why
                    // dumpDataSetForDisplay numbers the bars from 0 in order.
                    BarDataSet dataSet = new BarDataSet(barchartentries, "Steps Count");
                    BarData data = new BarData(days, dataSet);
                    // With touch turned off, the chart cannot be zoomed or dragged. setColors with
                    // the one-colour array replaces the colour set just before it, the 75 percent
                    // bar spacing leaves narrow bars, and the bars grow in over two seconds.
                    barChart_steps.setTouchEnabled(false);
                    dataSet.setColor(getColor(R.color.bardataSet_lable));
                    barChart_steps.setData(data);
                    dataSet.setValueTextSize(10f);
                    dataSet.setColors(COLORFUL_COLORS);
                    dataSet.setBarSpacePercent(75f);
                    barChart_steps.animateY(2000);
                    barChart_steps.setDescription(null);

                })
                .addOnFailureListener(e ->
                        Log.i(TAG, "There was an error reading data from Google Fit", e));
        return stepdata;

    }

    /**
     * Adds one bar per field of each data point. An empty bucket gets a zero bar so that later
     * bars keep their day position. Each bar's x index is its place in the chart's own list, so
     * the sync reads' shared counter can't shift it.
     */
    private void dumpDataSetForDisplay(DataSet dataSet) {

        if (dataSet.isEmpty()) {
            barchartentries.add(new BarEntry(0,barchartentries.size()));
        }
        for (DataPoint dp : dataSet.getDataPoints()) {
            for (Field field : dp.getDataType().getFields()) {
                Log.i(TAG, "\tField: " + field.getName() +
                        " Value: " + dp.getValue(field));

                // The aggregated step data type has one integer field, so each day normally yields
                // one bar.
                int stepCountInfo = dp.getValue(field).asInt();

                // manually entered steps are shown as zero
                if(!("user_input").equals(dp.getOriginalDataSource().getStreamName()))
                {
                    barchartentries.add(new BarEntry(stepCountInfo, barchartentries.size()));
                }
                else
                {
                    barchartentries.add(new BarEntry(0, barchartentries.size()));
                }
            }
        }

    }


    /**
     * Reads per-day step counts for the sync range and uploads them. It resets entries, stepdata,
     * mapweeklydata and i, reads one-day buckets from the same step stream as the chart, and fills
     * mapweeklydata through dumpDataSet. It then turns each day into a FitnessData record with
     * data type "step_count" and posts the whole list with one PostFitnessData.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private ArrayList getStepsDataWeekly(long startTimes, long endTimes) {
        entries = new ArrayList<>();
        stepdata=new ArrayList<>();
        mapweeklydata = new LinkedHashMap<>();
        i = 0;
        DataSource datasource = new DataSource.Builder()
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .setAppPackageName("com.google.android.gms")
                .build();

        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(datasource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTimes, endTimes, TimeUnit.MILLISECONDS)
                .build();

        FitnessOptions fitnessOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .build();

        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
        Fitness.getHistoryClient(this, account)
                .readData(readRequest)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return; // the failure listener logs it
                    }
                    for (Bucket bucket : task.getResult().getBuckets()) {
                        for (DataSet dataSet : bucket.getDataSets()) {
                            long stepsDate= bucket.getStartTime(TimeUnit.MILLISECONDS);
                            Log.d("datasetInfo","dataSync"+bucket.getDataSets().toString());
                            Date bucketStartDate= new Date(stepsDate);
                            Log.i(TAG, "stepsDate"+ bucketStartDate.toString());

                            dumpDataSet(dataSet,bucketStartDate);
                        }
                    }

                    ArrayList<FitnessData> fitnessDataArrayList=new ArrayList<>();

                    // Replaces the shared sdf; dumpDataSet has already set the same pattern for
                    // each bucket.
                    sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // The uploads use the account stored under "signedMail", which shadows the
                    // email field read in onCreate from a different key.
                    String email=SharedPreference.getStringPreference(HomeActivity.this,"signedMail");

                    for(Map.Entry<String,ArrayList> entry : mapweeklydata.entrySet())
                    {
                        List slist = entry.getValue();
                        // Element 1 holds the source flag that dumpDataSet stored as "1" or "0".
                        String issensordata = String.valueOf(slist.get(1));
                        if(issensordata == null)
                        {
                            issensordata = "1";
                        }


                        FitnessData fitnessData1=new FitnessData();
                        fitnessData1.setApi_date(entry.getKey());
                        Log.i(TAG, "issensordata"+ issensordata);

                        // Sensor days send the count in both step fields; manual days send "0" as
                        // step_count and the count only in stepCountManual. For example, a day
                        // whose 500 steps came from user input uploads step_count "0",
                        // stepCountManual "500" and updated_by "0".
                        if(issensordata.equals("1")) {
                            fitnessData1.setStep_count(String.valueOf(slist.get(0)));
                            fitnessData1.setStepCountManual(String.valueOf(slist.get(0)));
                        }
                        else
                        {
                            fitnessData1.setStep_count("0");
                            fitnessData1.setStepCountManual(String.valueOf(slist.get(0)));
                        }
                            fitnessData1.setGmailid(email);
                            fitnessData1.setToken(token);
                            fitnessData1.setDatatype("step_count");
                            fitnessData1.setUpdated_by(String.valueOf(slist.get(1)));
                            fitnessDataArrayList.add(fitnessData1);


                    }

                    // All days of the range go out in one request.
                    new PostFitnessData(fitnessDataArrayList).execute();

                })
                .addOnFailureListener(e ->
                        Log.i(TAG, "There was an error reading data from Google Fit", e));
        return stepdata;

    }

    /**
     * Records one bucket's step count and source under the bucket's date in mapweeklydata. For a
     * data point whose original data source stream is "user_input" the flag is "0", otherwise "1";
     * for example 6200 sensor steps becomes [6200, "1"]. Only elements 0 and 1 are read when
     * uploading, so if a set held several fields only the first pair would be sent.
     */
    private void dumpDataSet(DataSet dataSet,Date bucketStartDate) {

        sdf = new SimpleDateFormat("yyyy-MM-dd");

        // [step count, "1" for sensor data or "0" for manual input]
        ArrayList stepRecord = new ArrayList();
        // An empty bucket is recorded as zero sensor steps, [0, "1"], so every day of the range is
        // uploaded even when it has no steps.
        if (dataSet.isEmpty()) {
            stepRecord.add(0);
            stepRecord.add("1");
            mapweeklydata.put(sdf.format(bucketStartDate),stepRecord);
        }
        for (DataPoint dp : dataSet.getDataPoints()) {

            for (Field field : dp.getDataType().getFields()) {
                Log.i(TAG, "\tField: " + field.getName() +
                        " Value: " + dp.getValue(field));

                int stepCountInfo = dp.getValue(field).asInt();

                // The original data source identifies where the point came from before
                // aggregation; its stream name "user_input" marks a manual entry here.
                if(!("user_input").equals(dp.getOriginalDataSource().getStreamName()))
                {

                    stepRecord.add(stepCountInfo);
                    stepRecord.add("1");
                    mapweeklydata.put(sdf.format(bucketStartDate),stepRecord);
                    Log.i(TAG, "step source sensor"+stepCountInfo);
                }
                else
                {


                    stepRecord.add(stepCountInfo);
                    stepRecord.add("0");
                    mapweeklydata.put(sdf.format(bucketStartDate),stepRecord);

                    Log.i(TAG, "step source manual"+stepCountInfo);


                }
            }
        }

    }


    /**
     * Reads per-day heart points for the range and uploads them. It resets hearthWeekEntries,
     * heartdata and i, aggregates heart points into one-day buckets and turns each data set into
     * bars through dumpDataHeartSet. It then copies the values into heartdata and posts one
     * FitnessData per value with data type "heart_points". The returned heartdata is filled only
     * when the callback runs.
     */
    private ArrayList getHeartDataWeekly(long startTimes, long endTimes) {

        hearthWeekEntries = new ArrayList<>();
        heartdata=new ArrayList<>();
        i = 0;

        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_HEART_POINTS, DataType.AGGREGATE_HEART_POINTS)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTimes, endTimes, TimeUnit.MILLISECONDS)
                .build();


        FitnessOptions fitnessOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_HEART_POINTS, FitnessOptions.ACCESS_READ)
                        .build();

        Log.i(TAG, "startTime"+ startTimes);
        Log.i(TAG, "endTime"+ endTimes);

        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
        Fitness.getHistoryClient(this, account)
                .readData(readRequest)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return; // the failure listener logs it
                    }
                    for (Bucket bucket : task.getResult().getBuckets()) {
                        for (DataSet dataSet : bucket.getDataSets()) {
                            long stepsDate= bucket.getStartTime(TimeUnit.MILLISECONDS);
                            Log.d("heartCountInfo ","heartCountInfo "+ dataSet.getDataType());
                            Log.i(TAG, "stepsDate"+ new Date(stepsDate).toString());
                            dumpDataHeartSet(dataSet);
                        }
                    }

                    for(BarEntry dd : hearthWeekEntries)
                    {
                        heartdata.add(dd.getVal());
                        Log.i(TAG, "entries-val-heart"+ dd.getVal());
                    }

                    datacounter++;

                    ArrayList<FitnessData> fitnessDataArrayList=new ArrayList<>();
                    Calendar cal = Calendar.getInstance();
                    // Dates are assigned by position: the a-th value is dated a days after the
                    // start of the range. For a range starting on a Monday, values 0, 1 and 2 are
                    // dated Monday, Tuesday and Wednesday. This holds only while there is one bar
                    // per day, which dumpDataHeartSet gives when each bucket has at most one data
                    // point.
                    cal.setTime(new Date(startTimes));
                    sdf = new SimpleDateFormat("yyyy-MM-dd");

                    String email=SharedPreference.getStringPreference(HomeActivity.this,"signedMail");
                    for (int a=0;a<heartdata.size();a++)
                    {
                        FitnessData fitnessData1=new FitnessData();
                        fitnessData1.setApi_date(sdf.format(new Date(cal.getTimeInMillis())));
                        fitnessData1.setHeart_points(String.valueOf(heartdata.get(a)));
                        fitnessData1.setGmailid(email);
                        fitnessData1.setToken(token);
                        fitnessData1.setDatatype("heart_points");
                        fitnessDataArrayList.add(fitnessData1);
                        cal.add(Calendar.DAY_OF_MONTH,1);
                    }

                    new PostFitnessData(fitnessDataArrayList).execute();

                })
                .addOnFailureListener(e ->
                        Log.i(TAG, "There was an error reading data from Google Fit", e));
        return heartdata;

    }

    /**
     * Adds one bar per data point from the intensity field, and one zero bar for an empty bucket
     * so that each day keeps a slot. The x index comes from the shared counter i, which
     * getHeartDataWeekly resets.
     */
    private void dumpDataHeartSet(DataSet dataSet) {

        if (dataSet.isEmpty())
        {
            hearthWeekEntries.add(new BarEntry(0, i++));
        }
        for (DataPoint dp : dataSet.getDataPoints())
        {
            float heart = dp.getValue(Field.FIELD_INTENSITY).asFloat();


             hearthWeekEntries.add(new BarEntry(heart, i++));
        }

    }

    /**
     * Follows the same read-and-upload flow as getHeartDataWeekly for move minutes: one-day
     * buckets, one bar per point through dumpDataMovesset, and one FitnessData per value dated by
     * position from the start of the range, with data type "move_minute_count". Here datacounter
     * is incremented after the upload task has been started.
     */
    private ArrayList  getMoveMinWeekly(long startTimes, long endTimes) {

        moveminEntries = new ArrayList<>();
        movemindata=new ArrayList<>();
        i = 0;

        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_MOVE_MINUTES, DataType.AGGREGATE_MOVE_MINUTES)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTimes, endTimes, TimeUnit.MILLISECONDS)
                .build();


        FitnessOptions fitnessOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_MOVE_MINUTES, FitnessOptions.ACCESS_READ)
                        .build();

        Log.i(TAG, "startTime"+ startTimes);
        Log.i(TAG, "endTime"+ endTimes);

        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
        Fitness.getHistoryClient(this, account)
                .readData(readRequest)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return; // the failure listener logs it
                    }
                    for (Bucket bucket : task.getResult().getBuckets()) {
                        for (DataSet dataSet : bucket.getDataSets()) {
                            long stepsDate= bucket.getStartTime(TimeUnit.MILLISECONDS);
                            Log.i(TAG, "stepsDate"+ new Date(stepsDate).toString());

                            dumpDataMovesset(dataSet);
                        }
                    }

                    for(BarEntry dd : moveminEntries)
                    {
                        movemindata.add(dd.getVal());
                        Log.i(TAG, "entries-val"+ dd.getVal());
                    }



                    ArrayList<FitnessData> fitnessDataArrayList=new ArrayList<>();

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(startTimes));

                    sdf = new SimpleDateFormat("yyyy-MM-dd");

                    String email=SharedPreference.getStringPreference(HomeActivity.this,"signedMail");

                    for (int a=0;a<movemindata.size();a++)
                    {
                        FitnessData fitnessData1=new FitnessData();
                        fitnessData1.setApi_date(sdf.format(new Date(cal.getTimeInMillis())));
                        fitnessData1.setMove_minute_count(String.valueOf(movemindata.get(a)));
                        fitnessData1.setGmailid(email);
                        fitnessData1.setToken(token);
                        fitnessData1.setDatatype("move_minute_count");
                        fitnessDataArrayList.add(fitnessData1);
                        cal.add(Calendar.DAY_OF_MONTH,1);
                    }

                    new PostFitnessData(fitnessDataArrayList).execute();

                    datacounter++;

                })
                .addOnFailureListener(e ->
                        Log.i(TAG, "There was an error reading data from Google Fit", e));
        return movemindata;

    }

    private void dumpDataMovesset(DataSet dataSet) {

        if (dataSet.isEmpty())
        {
            moveminEntries.add(new BarEntry(0, i++));
        }
        for (DataPoint dp : dataSet.getDataPoints())
        {
            // The duration field holds whole minutes and is read as an int, then kept as a float
            // bar value, so 45 minutes is uploaded as "45.0".
            float moveMinutes = dp.getValue(Field.FIELD_DURATION).asInt();
            moveminEntries.add(new BarEntry(moveMinutes, i++));
        }

    }

    /**
     * Reads per-day distance for the range and uploads it with data type "distance", following the
     * same flow as the heart and move-minute readers. The values are sent in metres as read,
     * without the kilometre conversion that getDistance applies for display.
     */
    private ArrayList getDistanceDataWeekly(long startTimes, long endTimes) {

        distanceEntries = new ArrayList<>();
        distancedata=new ArrayList<>();
        i = 0;

        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                .bucketByTime(1, TimeUnit.DAYS) // distance data for each day of the range
                .setTimeRange(startTimes, endTimes, TimeUnit.MILLISECONDS)
                .build();


        FitnessOptions fitnessOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                        .build();

        Log.i(TAG, "startTime"+ startTimes);
        Log.i(TAG, "endTime"+ endTimes);

        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
        Fitness.getHistoryClient(this, account)
                .readData(readRequest)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return; // the failure listener logs it
                    }
                    for (Bucket bucket : task.getResult().getBuckets()) {
                        for (DataSet dataSet : bucket.getDataSets()) {
                            long stepsDate= bucket.getStartTime(TimeUnit.MILLISECONDS);
                            Log.i(TAG, "stepsDate"+ new Date(stepsDate).toString());

                            dumpDataDistanceset(dataSet);
                        }
                    }

                    for(BarEntry dd : distanceEntries)
                    {
                        distancedata.add(dd.getVal());
                        Log.i(TAG, "entries-val"+ dd.getVal());
                    }

                    datacounter++;

                    ArrayList<FitnessData> fitnessDataArrayList=new ArrayList<>();

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(startTimes));

                    sdf = new SimpleDateFormat("yyyy-MM-dd");

                    String email=SharedPreference.getStringPreference(HomeActivity.this,"signedMail");

                    for (int a=0;a<distancedata.size();a++)
                    {
                        FitnessData fitnessData1=new FitnessData();
                        fitnessData1.setApi_date(sdf.format(new Date(cal.getTimeInMillis())));
                        fitnessData1.setDistance(String.valueOf(distancedata.get(a)));
                        fitnessData1.setGmailid(email);
                        fitnessData1.setToken(token);
                        fitnessData1.setDatatype("distance");
                        fitnessDataArrayList.add(fitnessData1);
                        cal.add(Calendar.DAY_OF_MONTH,1);
                    }

                    new PostFitnessData(fitnessDataArrayList).execute();

                })
                .addOnFailureListener(e ->
                        Log.i(TAG, "There was an error reading data from Google Fit", e));
        return distancedata;

    }

    private void dumpDataDistanceset(DataSet dataSet) {

        if (dataSet.isEmpty())
        {
            distanceEntries.add(new BarEntry(0, i++));
        }
        for (DataPoint dp : dataSet.getDataPoints())
        {
            // The distance field is a float in metres, so 2345.6 metres is uploaded as "2345.6".
            float distanceCount = dp.getValue(Field.FIELD_DISTANCE).asFloat();
            distanceEntries.add(new BarEntry(distanceCount, i++));
        }

    }

    /**
     * Reads per-day calories expended for the range and uploads them with data type "calories",
     * following the same flow as the other daily readers. The request aggregates
     * TYPE_CALORIES_EXPENDED into one-day buckets, and the values are uploaded as read, not
     * rounded up as getCaloriesData shows them.
     */
    private ArrayList getCaloriesdataWeekly(long startTimes, long endTimes) {

        caloriesentries = new ArrayList<>();
        caloriesdata=new ArrayList<>();
        i = 0;


        DataSource datasource = new DataSource.Builder()
                .setDataType(DataType.TYPE_HEART_POINTS)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("TYPE_CALORIES_EXPENDED")
                .setAppPackageName("com.google.calories.expended")
                .build();

        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTimes, endTimes, TimeUnit.MILLISECONDS)
                .build();


        FitnessOptions fitnessOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                        .build();

        Log.i(TAG, "startTimeCalorie"+ startTimes);
        Log.i(TAG, "endTimeCalorie"+ endTimes);

        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
        Fitness.getHistoryClient(this, account)
                .readData(readRequest)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return; // the failure listener logs it
                    }
                    for (Bucket bucket : task.getResult().getBuckets()) {
                        for (DataSet dataSet : bucket.getDataSets()) {
                            long stepsDate= bucket.getStartTime(TimeUnit.MILLISECONDS);
                            Log.i(TAG, "stepsDate"+ new Date(stepsDate).toString());

                            dumpCaloriesset(dataSet);
                        }
                    }

                    for(BarEntry dd : caloriesentries)
                    {
                        caloriesdata.add(dd.getVal());
                        Log.i(TAG, "entries-val"+ dd.getVal());
                    }


                    datacounter++;

                    ArrayList<FitnessData> fitnessDataArrayList=new ArrayList<>();

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(startTimes));

                    sdf = new SimpleDateFormat("yyyy-MM-dd");

                    String email=SharedPreference.getStringPreference(HomeActivity.this,"signedMail");

                    for (int a=0;a<caloriesdata.size();a++)
                    {
                        FitnessData fitnessData1=new FitnessData();
                        fitnessData1.setApi_date(sdf.format(new Date(cal.getTimeInMillis())));
                        fitnessData1.setCalories(String.valueOf(caloriesdata.get(a)));
                        fitnessData1.setGmailid(email);
                        fitnessData1.setToken(token);
                        fitnessData1.setDatatype("calories");
                        fitnessDataArrayList.add(fitnessData1);
                        cal.add(Calendar.DAY_OF_MONTH,1);
                    }

                    new PostFitnessData(fitnessDataArrayList).execute();

                })
                .addOnFailureListener(e ->
                        Log.i(TAG, "There was an error reading data from Google Fit", e));
        return caloriesdata;

    }

    private void dumpCaloriesset(DataSet dataSet) {

        if (dataSet.isEmpty())
        {
           caloriesentries.add(new BarEntry(0, i++));
        }
        for (DataPoint dp : dataSet.getDataPoints())
        {
            // The calorie value is kept as a float, so 1834.25 is uploaded as "1834.25".
            float calories = dp.getValue(Field.FIELD_CALORIES).asFloat();
            caloriesentries.add(new BarEntry(calories, i++));
        }

    }

    /**
     * Starts GetLastSynDate, which shows a blocking progress dialog and, on success, starts the
     * history reads and uploads.
     */
    private void getLastSyncDate()
    {
        new GetLastSynDate().execute();

    }

    /**
     * super.onBackPressed finishes this activity, and finishAffinity also finishes the activities
     * below it in the task, so back leaves the app rather than returning to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HomeActivity.this.finishAffinity();

    }

    /**
     * android.R.id.home is the toolbar's navigation button; it opens the drawer from the start
     * edge, and every other item gets the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();

        if (id==android.R.id.home){
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        else
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every return to this screen: it reloads the goals and reruns the reads of today's
     * values, so values changed on another screen show when the user comes back. The menus are
     * fetched here because the visibility of their items is decided again on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        nav_Menu = navigationView.getMenu();
        bottom_menu=bottomNavigationView.getMenu();
        // parseInt throws NumberFormatException if a stored goal is not a whole number, and
        // nothing here catches it.
        progressBar.setMax(Integer.parseInt(SharedPreference.getStringPreference(HomeActivity.this,getResources().getString(R.string.stepGoal))));
        hb_progress_bar.setMax(Integer.parseInt(SharedPreference.getStringPreference(HomeActivity.this,getResources().getString(R.string.heartGoal))));


        // A preference of "N", in any letter case, hides the heart views, the preference menu
        // entries and the calorie, distance and move-minute titles, and starts none of the four
        // reads of today's values. Otherwise each of the hp, cal, dist and mm flags decides on its
        // own whether its value is read and its title shown.
        if (SharedPreference.getStringPreference(HomeActivity.this,getResources().getString(R.string.preference)).equalsIgnoreCase("N"))
        {
            hb_progress_bar.setVisibility(View.GONE);
            nav_Menu.findItem(R.id.nav_setPreference).setVisible(false);
            bottom_menu.findItem(R.id.bottom_nav_preference).setVisible(false);
            heart_rate_text.setVisibility(View.GONE);
            iv_heart.setVisibility(View.GONE);
            // INVISIBLE hides the titles but keeps their space in the layout, while the heart
            // views use GONE and give their space up.
            titleCalorie.setVisibility(View.INVISIBLE);
            titleDist.setVisibility(View.INVISIBLE);
            titleMoveMin.setVisibility(View.INVISIBLE);



        }
        else
        {
            nav_Menu.findItem(R.id.nav_setPreference).setVisible(true);
            bottom_menu.findItem(R.id.bottom_nav_preference).setVisible(true);

            if (SharedPreference.getStringPreference(HomeActivity.this,getResources().getString(R.string.hp)).equalsIgnoreCase("N")) {
                hb_progress_bar.setVisibility(View.GONE);
                heart_rate_text.setVisibility(View.GONE);
                hb_progress_bar.setVisibility(View.GONE);
                iv_heart.setVisibility(View.GONE);
            }
            else {
                // The read starts before the views are made visible; the text fills in when its
                // callback arrives.
                getHeartData();
                hb_progress_text.setVisibility(View.VISIBLE);
                hb_progress_bar.setVisibility(View.VISIBLE);
                heart_rate_text.setVisibility(View.VISIBLE);
                iv_heart.setVisibility(View.VISIBLE);
            }

            if (SharedPreference.getStringPreference(HomeActivity.this,getResources().getString(R.string.cal)).equalsIgnoreCase("N"))
            {

                titleCalorie.setVisibility(View.INVISIBLE);

            }
            else
            {
                getCaloriesData();
                titleCalorie.setVisibility(View.VISIBLE);
            }

            if (SharedPreference.getStringPreference(HomeActivity.this,getResources().getString(R.string.dist)).equalsIgnoreCase("N")){

                titleDist.setVisibility(View.INVISIBLE);

            }
            else
            { getDistance();

                titleDist.setVisibility(View.VISIBLE);
            }

            if (SharedPreference.getStringPreference(HomeActivity.this,getResources().getString(R.string.mm)).equalsIgnoreCase("N")) {

                titleMoveMin.setVisibility(View.INVISIBLE);
            }
            else
            {
                getMoveMin();
                titleMoveMin.setVisibility(View.VISIBLE);
            }
        }

        // pmeStatus was read once in onCreate, so a changed stored value takes effect only when
        // the activity is created again.
        if (pmeStatus.equalsIgnoreCase("N"))
        {
            nav_Menu.findItem(R.id.nav_pmeData).setVisible(false);
            llPme.setVisibility(View.GONE);
            bottom_menu.findItem(R.id.bottom_nav_pme).setVisible(false);
        }
        else
        {
            nav_Menu.findItem(R.id.nav_pmeData).setVisible(true);
            llPme.setVisibility(View.VISIBLE);
            bottom_menu.findItem(R.id.bottom_nav_pme).setVisible(true);
        }
    }

    /**
     * Shows a non-cancelable alert whose only button finishes this activity, so the user must
     * leave the screen to go on.
     */
    private void showDialog(String message,String title)
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(message)
                .setCancelable(false)

                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                HomeActivity.this.finish();
                            }
                        });

        AlertDialog alert11 = builder1.create();
        alert11.setTitle(title);
        alert11.setIcon(android.R.drawable.ic_dialog_alert);
        alert11.show();

    }


    /**
     * Shows a non-cancelable alert whose only button opens the url field in a browser through
     * ACTION_VIEW.
     */
    private void showUpgradeDialog(String message,String title)
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(message)
                .setCancelable(false)

                .setNegativeButton("Upgrade",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            }
                        });

        AlertDialog alert11 = builder1.create();
        alert11.setTitle(title);
        alert11.setIcon(android.R.drawable.ic_dialog_alert);
        alert11.show();

    }

    /**
     * Splits a range into whole days, mapping each day's start at 00:00:00 to its end at 23:59:59,
     * both in epoch milliseconds and in day order. For example, a start on a Monday at 15:00 and
     * an end on a Wednesday at 08:00 give three entries: Monday, Tuesday and Wednesday.
     * Milliseconds are not reset, so each bound keeps the millisecond part of startTime. If the
     * start lies after the end's day, the map is empty.
     */
    public static LinkedHashMap<String,Long> getDayBreakUp(long startTime,long endTime)
    {
        LinkedHashMap map = new LinkedHashMap<>();

        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        calStart.setTimeInMillis(startTime);
        Calendar calTemp = Calendar.getInstance();
        calTemp.setTimeInMillis(endTime);
        calStart.set(Calendar.HOUR_OF_DAY,0);
        calStart.set(Calendar.MINUTE,0);
        calStart.set(Calendar.SECOND,0);
        calTemp.set(Calendar.HOUR_OF_DAY,23);
        calTemp.set(Calendar.MINUTE,59);
        calTemp.set(Calendar.SECOND,59);
        // maps the start of each day to the end of that day
        while(calStart.before(calTemp))
        {
            calEnd.setTimeInMillis(calStart.getTimeInMillis());
            calEnd.set(Calendar.HOUR_OF_DAY,23);
            calEnd.set(Calendar.MINUTE,59);
            calEnd.set(Calendar.SECOND,59);
            map.put(calStart.getTimeInMillis(),calEnd.getTimeInMillis());
            calStart.add(Calendar.DATE,1);

        }
        return  map;

    }

    /**
     * Reads hourly step counts for the range and uploads them through PostDetailData. One-hour
     * buckets on the same step stream give one data set per hour, and dumpHourlyDataSet turns each
     * into a row of count, source flag, date, start time and end time. Only rows with exactly five
     * elements become FitHourlyData records, so an hour with no steps gives an empty row and is
     * not sent. For example, an hour from 09:00 to 10:00 with 312 sensor steps is sent with step
     * count "312", source "1", its date, and times ending 09:00:00 and 10:00:00.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private ArrayList getHourlyStepsDataWeekly(long startTimes, long endTimes) {

        String email = SharedPreference.getStringPreference(HomeActivity.this,"signedMail");
        i = 0;
        // sdf gives the day for api_date, and sdf1 gives the full timestamps for each hour's start
        // and end.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DataSource datasource = new DataSource.Builder()
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .setAppPackageName("com.google.android.gms")
                .build();

        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(datasource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.HOURS)
                .setTimeRange(startTimes, endTimes, TimeUnit.MILLISECONDS)
                .build();

        FitnessOptions fitnessOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .build();

        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
        Fitness.getHistoryClient(this, account)
                .readData(readRequest)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return; // the failure listener logs it
                    }
                    for (Bucket bucket : task.getResult().getBuckets()) {
                        Log.i(TAG, "bucketdate"+ new Date(bucket.getStartTime(TimeUnit.MILLISECONDS)));
                        for (DataSet dataSet : bucket.getDataSets()) {

                            long stepsDate= bucket.getStartTime(TimeUnit.MILLISECONDS);
                            Log.d("datasetInfo","dataSync"+bucket.getDataSets().toString());
                            Date bucketStartDate= new Date(bucket.getStartTime(TimeUnit.MILLISECONDS));
                            Date bucketEndDate= new Date(bucket.getEndTime(TimeUnit.MILLISECONDS));
                            dumpHourlyDataSet(dataSet,sdf.format(bucketStartDate),sdf1.format(bucketStartDate),sdf1.format(bucketEndDate));
                        }
                    }

                    ArrayList<FitHourlyData> fitHourlyDataArrayList=new ArrayList<>();

                    for (int a=0;a<hourlystepsource.size();a++) {
                        List data = hourlystepsource.get(a);
                        // only complete entries: count, source, date, start and end time
                        if (data.size()==5)
                        {
                            FitHourlyData fitHourlyData1=new FitHourlyData();
                            fitHourlyData1.setStep_count(String.valueOf(data.get(0)));
                            fitHourlyData1.setStepCountSource(String.valueOf(data.get(1)));
                            fitHourlyData1.setApi_date((String) data.get(2));
                            fitHourlyData1.setStartTime((String) data.get(3));
                            fitHourlyData1.setEndTime((String) data.get(4));
                            fitHourlyData1.setToken(token);
                            fitHourlyData1.setGmailid(email);
                            fitHourlyDataArrayList.add(fitHourlyData1);
                        }

                    }
                    Log.i(TAG,"firhourlydata"+fitHourlyDataArrayList.size());

                    new PostDetailData(fitHourlyDataArrayList).execute();

                })
                .addOnFailureListener(e ->
                        Log.i(TAG, "There was an error reading data from Google Fit", e));
        return stepdata;

    }

    /**
     * Builds one row for an hourly data set and appends it to hourlystepsource, even when it is
     * empty. Each field of each point adds five elements, so a set with one point and one field
     * gives a complete row, while a second field would give ten elements and the row would be
     * dropped. The source flag is the integer 1 for sensor data or 0 for a "user_input" stream,
     * and it is uploaded as "1" or "0".
     */
    private void dumpHourlyDataSet(DataSet dataSet,String date,String startTime,String endTime) {

        ArrayList stepRecord = new ArrayList();

        for (DataPoint dp : dataSet.getDataPoints()) {

            for (Field field : dp.getDataType().getFields()) {
                Log.i(TAG, "\tField: " + field.getName() +
                        " Value: " + dp.getValue(field));

                int stepCountInfo = dp.getValue(field).asInt();

                if(!("user_input").equals(dp.getOriginalDataSource().getStreamName()))
                {
                    stepRecord.add(stepCountInfo);
                    stepRecord.add(1);
                    stepRecord.add(date);
                    stepRecord.add(startTime);
                    stepRecord.add(endTime);

                    Log.i(TAG, "step source sensor"+stepCountInfo+":"+date+":"+startTime+":"+endTime);
                }
                else
                {

                    stepRecord.add(stepCountInfo);
                    stepRecord.add(0);
                    stepRecord.add(date);
                    stepRecord.add(startTime);
                    stepRecord.add(endTime);

                    Log.i(TAG, "step source manual"+stepCountInfo+":"+date+":"+startTime+":"+endTime);


                }
            }
        }

        hourlystepsource.add(stepRecord);

        // The log serialises every row collected so far, so it grows with each bucket.
        Log.i(TAG, "hourly hourlystepsource"+ new Gson().toJson(hourlystepsource));

    }

    /**
     * AsyncTask that posts hourly step records to the hourly data service and only logs the
     * result. The list is passed through the constructor, and execute is called with no arguments,
     * so doInBackground works on the field.
     */
    public class PostDetailData extends AsyncTask<ArrayList<FitHourlyData>, Void, AsyncTaskResponse> {

        private ProgressDialog Dialog = new ProgressDialog(HomeActivity.this);
        private String responseText = null;

        private ArrayList<FitHourlyData> fitHourlyDataArrayList;

        public PostDetailData(ArrayList<FitHourlyData> fitHourlyDataArrayList)
        {
            this.fitHourlyDataArrayList = fitHourlyDataArrayList;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected AsyncTaskResponse doInBackground(ArrayList<FitHourlyData>... key) {

            AsyncTaskResponse response = null;
            try {

                // The endpoint URL is assembled from the protocol, host and service-name
                // resources.
                String url = getString(R.string.PROTOCOL) + "://" + getString(R.string.HOSTNAME) + "/" + getString(R.string.WSNAME) + "/rest/HourlyDataService/fitnessHourlyData";
                response = new AsyncTaskResponse();
                Client client = ClientBuilder.newBuilder().register(MultiPartFeature.class).build();

                Base64 authenticate = new Base64();
                String username = getString(R.string.WEBSERVICE_AUTH_USERNAME);
                String password = getString(R.string.WEBSERVICE_AUTH_PASSWORD);
                WebTarget webTarget = client.target(url);


                Gson gson=new Gson();

                // Gson serialises the whole list into one JSON array, which is sent as the single
                // part of a multipart form body.
                String jsonInput = gson.toJson(fitHourlyDataArrayList);
                Log.i("jsonInput", "records: " + fitHourlyDataArrayList.size());
                FormDataMultiPart multiPart = new FormDataMultiPart();
                multiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);

                multiPart.bodyPart(jsonInput, MediaType.APPLICATION_JSON_TYPE);

                // HTTP Basic authentication: "username:password" is encoded in Base64 and prefixed
                // with "Basic ".
                String authStringEnc = username + ":" + password;
                authStringEnc = "Basic " + new String(authenticate.encode(authStringEnc.getBytes()));
                Invocation.Builder invocationBuilder = webTarget.request()
                        .header("Authorization", authStringEnc);
                Response jsonResponse = invocationBuilder.post(Entity.entity(multiPart, "multipart/form-data"));
                // The entity is read into a string first, because closing the client releases its
                // associated resources.
                responseText = jsonResponse.readEntity(String.class);
                client.close();
                Log.d("JsonResponseFitness", "jsonResponse" + jsonResponse);
                Log.d("JsonResponseFitness", "jsonResponse11" + responseText);
                // 200 marks success and 400 a bad request; any other status, such as 500, is only
                // marked as not OK. Any exception during the request is stored as the error
                // instead of being thrown.
                if (jsonResponse.getStatus() == 200) {
                    response.setResponseStatusOK(true);
                    response.setBadRequest(false);
                } else if (jsonResponse.getStatus() == 400) {
                    response.setBadRequest(true);
                    response.setResponseStatusOK(false);
                } else {
                    response.setResponseStatusOK(false);
                }
                response.setResponseString(responseText);
                response.setError(null);

            } catch (Exception ex) {
                response.setError(ex);
            }
            return response;
        }

        /**
         * Runs on the main thread. With no error and a 200 status, it parses the body as a
         * PreferenceResponse and logs its status; a body that does not parse is ignored, and
         * failures are only logged.
         */
        @Override
        protected void onPostExecute(AsyncTaskResponse response) {

            if (!response.isBadRequest() && !response.isForbidden()) {
                if (response.getError() == null && response.isResponseStatusOK()) {
                    try {
                        Type type = new TypeToken<PreferenceResponse>() {
                        }.getType();
                        PreferenceResponse preferenceResponse = new Gson().fromJson(responseText, type);

                        if (response.isResponseStatusOK()) {
                            Log.d("preferenceResponseInfo", "preferenceResponseInfo " + preferenceResponse.getStatus());
                        }
                    } catch (Exception e) {

                    }

                } else {
                    Log.d("delivery_error", "delivery_response" + response.isResponseStatusOK());
                    Log.d("delivery_error", "delivery_error" + response.getError());
                }
            }
        }
    }

    /**
     * AsyncTask that posts the daily records of one history read to the fitness data service, with
     * the same URL scheme, body and authentication as PostDetailData. Unlike PostDetailData, it
     * shows a non-cancelable "Loading.." dialog for its whole run. Each of the five daily readers
     * starts its own instance, so each dialog belongs to one upload and is closed by that upload's
     * onPostExecute.
     */
    public class PostFitnessData extends AsyncTask<ArrayList<FitnessData>, Void, AsyncTaskResponse> {

        private ProgressDialog Dialog = new ProgressDialog(HomeActivity.this);
        private String responseText = null;

        private ArrayList<FitnessData> fitnessDataArrayList;

        public PostFitnessData(ArrayList<FitnessData> fitnessDataArrayList)
        {
            this.fitnessDataArrayList = fitnessDataArrayList;
        }

        @Override
        protected void onPreExecute() {
            // show is called before the cancel settings, which still apply to the dialog already
            // on screen.
            Dialog.setMessage("Loading..");
            Dialog.show();
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected AsyncTaskResponse doInBackground(ArrayList<FitnessData>... key) {

            AsyncTaskResponse response = null;
            try {

                String url = getString(R.string.PROTOCOL) + "://" + getString(R.string.HOSTNAME) + "/" + getString(R.string.WSNAME) + "/rest/UserFitnessService/fitnessData";
                response = new AsyncTaskResponse();
                Client client = ClientBuilder.newBuilder().register(MultiPartFeature.class).build();

                Base64 authenticate = new Base64();
                String username = getString(R.string.WEBSERVICE_AUTH_USERNAME);
                String password = getString(R.string.WEBSERVICE_AUTH_PASSWORD);
                WebTarget webTarget = client.target(url);

                Gson gson=new Gson();
                String jsonInput = gson.toJson(fitnessDataArrayList);
                Log.i("jsonInput", "records: " + fitnessDataArrayList.size());
                FormDataMultiPart multiPart = new FormDataMultiPart();
                multiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);

                multiPart.bodyPart(jsonInput, MediaType.APPLICATION_JSON_TYPE);

                String authStringEnc = username + ":" + password;
                authStringEnc = "Basic " + new String(authenticate.encode(authStringEnc.getBytes()));
                Invocation.Builder invocationBuilder = webTarget.request()
                        .header("Authorization", authStringEnc);
                Response jsonResponse = invocationBuilder.post(Entity.entity(multiPart, "multipart/form-data"));
                responseText = jsonResponse.readEntity(String.class);
                client.close();
                Log.d("JsonResponseFitness", "jsonResponse" + jsonResponse);
                Log.d("JsonResponseFitness", "jsonResponse11" + responseText);
                if (jsonResponse.getStatus() == 200) {
                    response.setResponseStatusOK(true);
                    response.setBadRequest(false);
                } else if (jsonResponse.getStatus() == 400) {
                    response.setBadRequest(true);
                    response.setResponseStatusOK(false);
                } else {
                    response.setResponseStatusOK(false);
                }
                response.setResponseString(responseText);
                response.setError(null);

            } catch (Exception ex) {
                response.setError(ex);
            }
            return response;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse response) {

            // The dialog is dismissed first so that it closes whatever the outcome.
            Dialog.dismiss();
            if (!response.isBadRequest() && !response.isForbidden()) {
                if (response.getError() == null && response.isResponseStatusOK()) {
                    try {
                        Type type = new TypeToken<PreferenceResponse>() {
                        }.getType();
                        PreferenceResponse preferenceResponse = new Gson().fromJson(responseText, type);

                        if (!response.isResponseStatusOK()) {

                            showDialog(preferenceResponse.getStatus(), "Error");

                        } else {
                            Log.d("preferenceResponseInfo", "preferenceResponseInfo " + preferenceResponse.getStatus());
                        }
                    } catch (Exception e) {
                        Dialog.dismiss();

                    }

                } else {
                    Log.d("delivery_error", "delivery_response" + response.isResponseStatusOK());
                    Log.d("delivery_error", "delivery_error" + response.getError());
                }
            }
        }
    }

    /**
     * AsyncTask that asks the server for the last date already synced and, on success, starts the
     * history reads from that date. The request body is a FitnessData carrying only the
     * "signedMail" address and the token, sent like the uploads as a JSON part with Basic
     * authentication. A progress dialog blocks the screen while the request runs.
     */
    public class GetLastSynDate extends AsyncTask<Void, Void, AsyncTaskResponse> {

        private ProgressDialog Dialog = new ProgressDialog(HomeActivity.this);
        private String responseText = null;

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Loading..");
            Dialog.show();
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... key) {
            AsyncTaskResponse response = null;
            try {

                String url = getString(R.string.PROTOCOL) + "://" + getString(R.string.HOSTNAME) + "/" +
                        getString(R.string.WSNAME) + "/rest/UserFitnessService/exsistingDate";

                response = new AsyncTaskResponse();
                Client client = ClientBuilder.newBuilder().register(MultiPartFeature.class).build();

                Base64 authenticate = new Base64();
                String username = getString(R.string.WEBSERVICE_AUTH_USERNAME);
                String password = getString(R.string.WEBSERVICE_AUTH_PASSWORD);
                WebTarget webTarget = client.target(url);
                Gson gson = new Gson();
                FitnessData fitnessData=new FitnessData();
                fitnessData.setEmailid(SharedPreference.getStringPreference(HomeActivity.this,"signedMail"));
                fitnessData.setToken(token);
                String apiInput=gson.toJson(fitnessData);
                Log.d("1stApI","apiInput requested");
                FormDataMultiPart multiPart = new FormDataMultiPart();
                multiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);
                multiPart.bodyPart(apiInput, javax.ws.rs.core.MediaType.APPLICATION_JSON_TYPE);
                String authStringEnc = username + ":" + password;
                authStringEnc = "Basic " + new String(authenticate.encode(authStringEnc.getBytes()));
                Invocation.Builder invocationBuilder = webTarget.request().header("Authorization", authStringEnc);

                Response jsonResponse = invocationBuilder.post(Entity.entity(multiPart, "multipart/form-data"));
                responseText = jsonResponse.readEntity(String.class);
                client.close();
                Log.d("1stApI","apiResponse"+responseText);

                if (jsonResponse.getStatus() == 200) {
                    response.setResponseStatusOK(true);
                    response.setBadRequest(false);
                } else if (jsonResponse.getStatus() == 400) {
                    response.setBadRequest(true);
                    response.setResponseStatusOK(false);
                } else {
                    response.setResponseStatusOK(false);
                }
                response.setResponseString(responseText);
                response.setError(null);
            } catch (Exception ex) {
                response.setError(ex);
            }
            return response;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse response) {

            // A failed or bad response closes the dialog and starts no reads, so nothing is
            // uploaded on this run.
            Dialog.dismiss();
            if (!response.isBadRequest() && !response.isForbidden()) {
                if (response.getError() == null && response.isResponseStatusOK()) {

                    lastSyncDate=responseText;
                    Log.i(TAG, "hourly lastsyncdate"+ lastSyncDate);
                    // Any failure in this block, such as a missing key or a date that does not
                    // parse, is logged, and then no read or upload starts.
                    try {
                        // The response is a JSON object whose "Last_Date" value is a yyyy-MM-dd
                        // string. Gson fills the json-simple JSONObject as a map, so get returns
                        // that string, and parse yields midnight of that day in the device's time
                        // zone.
                        SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
                        Gson gson = new Gson();
                        JSONObject jsonObject = gson.fromJson(lastSyncDate, JSONObject.class);
                        String Last_Date = (String) jsonObject.get("Last_Date");
                        Date fromDate = sdf1.parse(Last_Date);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(fromDate);
                        // Example: a Last_Date three days ago gives a range from midnight three
                        // days ago to 23:59:59 yesterday, which the daily readers split into three
                        // one-day buckets and upload as three days.
                        startTime = cal.getTimeInMillis();

                        Log.d("api2","lastsyn1290");
                        // sync up to the end of yesterday
                        Calendar endCalendar=Calendar.getInstance();
                        endCalendar.add(Calendar.DATE,-1);
                        endCalendar.set(Calendar.HOUR_OF_DAY,23);
                        endCalendar.set(Calendar.MINUTE,59);
                        endCalendar.set(Calendar.SECOND,59);
                        endTime = endCalendar.getTimeInMillis();

                        // Each call below starts its own asynchronous Fit read. The step, heart,
                        // move-minute, distance and calorie reads each post their records through
                        // PostFitnessData, and the hourly read posts through PostDetailData.
                        // AsyncTask.execute runs tasks one at a time on a shared background
                        // thread, so the uploads go out in the order their reads complete.
                        getStepsDataWeekly(startTime,endTime);
                        Log.i(TAG, "hourly getHourlyStepsDataWeekly startTime"+ new Date(startTime));
                        Log.i(TAG, "hourly getHourlyStepsDataWeekly endTime"+ new Date(endTime));
                        getHourlyStepsDataWeekly(startTime,endTime);

                        getHeartDataWeekly(startTime,endTime);
                        getMoveMinWeekly(startTime, endTime);
                        getDistanceDataWeekly(startTime, endTime);
                        getCaloriesdataWeekly(startTime, endTime);

                        endCalendar.setTime(new Date(startTime));
                    } catch (Exception e) {
                        Log.e(TAG, "No history sync: unusable last synced date " + lastSyncDate, e);

                    }

                }
            }
        }
    }

}
