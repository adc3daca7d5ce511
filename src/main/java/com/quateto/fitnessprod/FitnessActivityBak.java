/*
 * Shows the current time and, for a logged-in user, reads a stored step count from shared
 * preferences when the screen is created, keeping that count and the moment it was read in fields.
 * PostStepCount turns those fields and the stored mobile number into a JSON body. It sends the
 * body as one part of a multipart form with Basic authentication and reports the outcome through a
 * toast or an alert dialog. Separately, subscribe asks the Fitness Recording API, under the last
 * signed-in Google account, to record cumulative step counts. The upload reads total and end, so
 * it carries a stored count only after onCreate has taken the logged-in path.
 */
package com.quateto.fitnessprod;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.quateto.fitnessprod.model.FitDataModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.internal.util.Base64;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

public class FitnessActivityBak extends AppCompatActivity {

NavigationView navigationView;
ActionBarDrawerToggle actionBarDrawerToggle;
TextView tvDate;
private SimpleDateFormat sdf;
DrawerLayout drawerLayout;
private TabLayout tabLayout;
private ViewPager viewPager;
private Toolbar toolbar;
TextView sample_logview;
private static final int REQUEST_PERMISSIONS = 20;
private static final int REQUEST_OAUTH_REQUEST_CODE = 0x1001;
FitDataModel fitDataModel;
private List<FitDataModel> fitDataModelList;
public static final String TAG = "StepCounter";
private String mobile;
private TextView header_userName,header_locationName;
/**
 * Text form of the stored step count, replaced by "0" when the preference is absent.
 */
private String count;
private Date resultdate,start,end;
/**
 * Parsed step count that gets posted; it stays 0 unless the logged-in branch of onCreate runs.
 */
private long total;
private String currentTime;
    private Intent mServiceIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness);

        mobile = SharedPreference.getStringPreference(FitnessActivityBak.this,"mobile");

        tvDate = findViewById(R.id.tvDate);

        // The pattern gives a two-digit day, an abbreviated month name, a four-digit year and
        // 24-hour clock time, using the device's default locale and time zone.
        sdf=new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        resultdate = new Date(System.currentTimeMillis());
        currentTime = sdf.format(resultdate);
        tvDate.setText(currentTime);

        // The null check must come first because calling equalsIgnoreCase on a missing preference
        // would throw. Any value other than "YES", in any letter case, leaves total at 0 and end
        // null.
        if (SharedPreference.getStringPreference(FitnessActivityBak.this, "LOGINSTATUS") != null) {
            if (SharedPreference.getStringPreference(FitnessActivityBak.this, "LOGINSTATUS").equalsIgnoreCase("YES")) {

                count = SharedPreference.getStringPreference(FitnessActivityBak.this, "STEPS");

                // The fallback gives parseLong a number when the key is missing, but a stored
                // non-numeric string would still make parseLong throw NumberFormatException.
                if (count == null) {
                    count = "0";
                }
                // The upload posts this count with the time it was read.
                total = Long.parseLong(count);
                end = resultdate;
            }

        }

    }


    /**
     * Records step data by requesting a subscription to background step data.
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
                                // The result is only logged, and nothing retries or tells the user
                                // when the subscription fails.
                                if (task.isSuccessful()) {
                                    Log.i(TAG, "Successfully subscribed!");
                                } else {
                                    Log.w(TAG, "There was a problem subscribing.", task.getException());
                                }
                            }
                        });
    }


    /*show alert*/
    private void showDialog(String msg, String title) {

        // Builds a dialog that back or outside taps cannot close, so OK is the only way out. Its
        // listener is empty because a dialog button dismisses the dialog on its own.
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(FitnessActivityBak.this);
        dlgAlert.setMessage(msg);
        dlgAlert.setCancelable(false);


        dlgAlert.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert = dlgAlert.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here, opening the drawer from the start edge. Every
        // other item goes to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;

        }


        return super.onOptionsItemSelected(item);
    }






    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * A new task is created for each call because an AsyncTask instance can be executed only once.
     */
    private void saveStepsCountApi() {
        new PostStepCount().execute();
    }

    /**
     * {@link AsyncTask} that posts the step count to the web service.
     */
    private class PostStepCount extends AsyncTask<Void, Void, AsyncTaskResponse> {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes writes from the
         * background step visible to the UI-thread callback.
         */
        private String responseText = null;
        private String Error = null;


        /**
         * Created when the task is constructed, on the thread calling saveStepsCountApi, with the
         * activity as its context.
         */
        private ProgressDialog Dialog = new ProgressDialog(FitnessActivityBak.this);

        @Override
        protected void onPreExecute() {

            // The dialog is shown before the background request starts. Turning off outside-touch
            // cancellation keeps a stray tap from hiding it mid-request.
            Dialog.setMessage("Loading..");
            Dialog.show();
            Dialog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {


            AsyncTaskResponse objAsyncTaskResponse = null;
            try {


                objAsyncTaskResponse = new AsyncTaskResponse();
                // Registering MultiPartFeature lets the client write a FormDataMultiPart entity,
                // which the post below depends on.
                Client client = ClientBuilder.newBuilder().register(MultiPartFeature.class).build();

                String webServiceURL = getString(R.string.PROTOCOL).concat("://").concat(getString(R.string.HOSTNAME))
                        .concat("/").concat(getString(R.string.WSNAME)).concat("/rest/FitHealth/getStepCount");

                String username = getString(R.string.WEBSERVICE_AUTH_USERNAME);
                String password = getString(R.string.WEBSERVICE_AUTH_PASSWORD);

                // The username and password are joined with a colon and Base64-encoded, and the
                // header value is that text prefixed with "Basic ".
                byte[] encoding = Base64.encode(username.concat(":").concat(password).getBytes());
                String header = "Basic " + new String(encoding);
                WebTarget webTarget = client.target(webServiceURL);

                Gson gson = new Gson();
                FitDataModel model = new FitDataModel();
                model.setMobileNo(mobile);
                // String.valueOf(end) gives Date.toString text, or "null" before a logged-in start.
                model.setSteps(String.valueOf(total));
                model.setDate(String.valueOf(end));

                String jsonString = gson.toJson(model);

                // The JSON string is the only body part and is typed application/json inside a
                // multipart/form-data request.
                FormDataMultiPart formDataMultiPart = new FormDataMultiPart();
                formDataMultiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);
                formDataMultiPart.bodyPart(jsonString, MediaType.APPLICATION_JSON_TYPE);

                Response response = webTarget.request().header("Authorization", header)
                        .post(Entity.entity(formDataMultiPart, "multipart/form-data"));

                // The entity is read before client.close because closing a JAX-RS client also
                // closes the responses it produced.
                responseText = response.readEntity(String.class);
                client.close();

                Log.d("responseInfoooo","responseInfooo"+responseText.toString());
                // Only status 200 counts as success. A 400 also sets the bad-request flag, so
                // callers can tell it apart from other failures.
                if (response.getStatus() == 200) {


                    objAsyncTaskResponse.setResponseStatusOK(true);
                    objAsyncTaskResponse.setBadRequest(false);

                } else if (response.getStatus() == 400) {
                    objAsyncTaskResponse.setBadRequest(true);
                    objAsyncTaskResponse.setResponseStatusOK(false);

                } else {
                    // Any other status is treated as a failure.
                    objAsyncTaskResponse.setResponseStatusOK(false);

                }

                // Every response that got this far, whatever its status, stores its text and
                // clears the error.
                objAsyncTaskResponse.setResponseString(responseText);
                objAsyncTaskResponse.setError(null);


            } catch (Exception exception) {


                // Any exception from building, sending or reading lands here. The response string
                // is not set, and the status flags keep whatever they held when the exception was
                // thrown.
                objAsyncTaskResponse.setError(exception);

            }

            // Business logic runs in background.
            return objAsyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse objAsyncTaskResponse) {


            // The progress dialog is dismissed before either result message appears.
            Dialog.dismiss();
            // responseText stays null when the request failed
            String responseMessage = responseText == null ? "" : responseText.toString();


            // On failure the dialog shows whatever text the server returned, or the exception's
            // message when the request failed.
            if (!objAsyncTaskResponse.isResponseStatusOK()) {
                showDialog(objAsyncTaskResponse.getErrorText(), "Error");


            } else {

                // On success the toast shows the server's response body as returned.
                Toast.makeText(FitnessActivityBak.this, "" + responseMessage, Toast.LENGTH_SHORT).show();

            }

        }
    }
}
