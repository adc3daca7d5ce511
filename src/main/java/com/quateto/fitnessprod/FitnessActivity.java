/*
 * Shows the fitness screen: a date-time header and tabbed pages from FitnessDataAdapter, plus
 * helpers for the Google Fit history and recording clients. onCreate draws the timestamp and wires
 * the tabs to the pager. When the LOGINSTATUS preference reads YES, it also loads the stored STEPS
 * count. getData builds a per-day aggregated step-count request for the current week; subscribe
 * asks the recording client to record cumulative steps for the last signed-in account. Both report
 * failures only to the log.
 */
package com.quateto.fitnessprod;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.quateto.fitnessprod.adapter.FitnessDataAdapter;
import com.quateto.fitnessprod.model.FitDataModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FitnessActivity extends AppCompatActivity {
  public static final String TAG = "StepCounter";
  private static final int REQUEST_OAUTH_REQUEST_CODE = 0x1001;
  private static final int REQUEST_PERMISSIONS = 20;
  private Toolbar toolbar;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private TextView header_userName, header_locationName;
  private String mobile;
  NavigationView navigationView;
  DrawerLayout drawerLayout;
  private Intent mServiceIntent;
  ActionBarDrawerToggle actionBarDrawerToggle;
  private List<FitDataModel> fitDataModelList;
  FitDataModel fitDataModel;

  private long total;

  private Date resultdate;
  private SimpleDateFormat sdf;
  private String currentTime;
  TextView tvDate;
  TextView sample_logview;
  private String count;
  private Date start, end;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fitness);

    mobile = SharedPreference.getStringPreference(FitnessActivity.this, "mobile");

    tvDate = findViewById(R.id.tvDate);
    // The pattern gives day, short month name, year and 24-hour time; it is formatted once, so the
    // header keeps the time the screen was created.
    sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
    resultdate = new Date(System.currentTimeMillis());
    currentTime = sdf.format(resultdate);
    tvDate.setText(currentTime);

    FitnessDataAdapter fitnessDataAdapter =
        new FitnessDataAdapter(FitnessActivity.this, getSupportFragmentManager());

    ViewPager viewPager = findViewById(R.id.view_pager);
    viewPager.setAdapter(fitnessDataAdapter);

    TabLayout tabLayout = findViewById(R.id.tabs);
    tabLayout.setupWithViewPager(viewPager);

    String checkFirstTime = SharedPreference.getStringPreference(FitnessActivity.this, "LOGINSTATUS");
    // The match ignores case; a null or different value leaves count null.
    if (checkFirstTime != null && checkFirstTime.equalsIgnoreCase("YES")) {
      count = SharedPreference.getStringPreference(FitnessActivity.this, "STEPS");
      // A missing STEPS preference becomes "0".
      count = count == null ? "0" : count;
    }
  }

  /**
   * Callers must be on API 26 or above.
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  private void getData() {
    fitDataModelList = new ArrayList<>();
    fitDataModel = new FitDataModel();

    // Range: from the start of the current week until the start of today
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(new Date());
    // Truncating today to midnight gives the end of the range, so today's steps are excluded.
    cal1.set(Calendar.HOUR_OF_DAY, 0);
    cal1.set(Calendar.MINUTE, 0);
    cal1.set(Calendar.SECOND, 0);
    long endTime = cal1.getTimeInMillis();

    // Moves back within the same week to the locale's first day. For example, on a Wednesday with
    // Sunday as the first day, the range runs Sunday to Tuesday and yields three daily buckets. On
    // the first day itself, start equals end.
    cal1.set(Calendar.DAY_OF_WEEK, cal1.getFirstDayOfWeek());
    cal1.set(Calendar.HOUR_OF_DAY, 0);
    cal1.set(Calendar.MINUTE, 0);
    cal1.set(Calendar.SECOND, 0);
    long startTime = cal1.getTimeInMillis();

    // Reads the derived estimated_steps stream that Google Play services publishes for step-count
    // deltas.
    DataSource ESTIMATED_STEP_DELTAS =
        new DataSource.Builder()
            .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
            .setType(DataSource.TYPE_DERIVED)
            .setStreamName("estimated_steps")
            .setAppPackageName("com.google.android.gms")
            .build();

    // Deltas are summed into one-day buckets, and server queries let the read include data stored
    // on the Google Fit server, not only on the device.
    DataReadRequest readRequest =
        new DataReadRequest.Builder()
            .aggregate(ESTIMATED_STEP_DELTAS, DataType.TYPE_STEP_COUNT_DELTA)
            .bucketByTime(1, TimeUnit.DAYS)
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .enableServerQueries()
            .build();

    FitnessOptions fitnessOptions =
        FitnessOptions.builder().addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ).build();

    // The account is tied to read access for step-count deltas, matching the read request above.
    GoogleSignInAccount account =
        GoogleSignIn.getAccountForExtension(FitnessActivity.this, fitnessOptions);

    Fitness.getHistoryClient(this, account)
        .readData(readRequest)
        .addOnSuccessListener(
            dataReadResponse -> {
              for (Bucket bucket : dataReadResponse.getBuckets()) {
                for (DataSet dataSet : bucket.getDataSets()) {}
              }
            })
        .addOnFailureListener(
            e -> Log.i(TAG, "There was an error reading data from Google Fit", e));
  }

  /**
   * Records cumulative step counts in the background for the last signed-in account; the outcome
   * is only logged.
   */
  public void subscribe() {
    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
    Fitness.getRecordingClient(this, account)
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

  /**
   * Unlike the dialogs in FingerPrintActivity, OK here only dismisses the dialog.
   */
  private void showDialog(String serverResponse, String title) {
    AlertDialog.Builder builder = new AlertDialog.Builder(FitnessActivity.this);
    builder
        .setMessage(serverResponse)
        .setCancelable(false)
        .setNegativeButton(
            "OK",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {}
            });
    AlertDialog alert = builder.create();
    alert.setTitle(title);
    alert.setIcon(android.R.drawable.ic_dialog_alert);
    alert.show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The home icon opens the navigation drawer from the start edge and consumes the event.
    if (id == android.R.id.home) {
      drawerLayout.openDrawer(GravityCompat.START);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
}
