/*
 * Verifies a mobile number with a one-time code and, on success, stores the returned profile and
 * goals in shared preferences before moving to GoogleFitIntroActivity. onCreate reads the number,
 * app type and version code from the launching intent, asks the SMS Retriever for user consent,
 * starts a repeating 30 second countdown and wires the verify button to the VerifyOtp task.
 * Between onStart and onStop a broadcast receiver waits for a retrieved SMS and launches the
 * consent screen through smsActivityResultLauncher. That launcher's callback copies a four-digit
 * code into the input field but does not submit it. When a countdown ends, a resend link runs
 * ResendOtpRequest against a second endpoint; both tasks read the shared number, type and version
 * fields, and any error dialog closes the flow through finishAffinity.
 */
package com.quateto.fitnessprod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.quateto.fitnessprod.model.LoginAuthModel;
import com.quateto.fitnessprod.model.PreferenceResponse;
import com.quateto.fitnessprod.receiver.SmsBroadcastReceiver;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;

public class GetOtpActivity extends AppCompatActivity {
    private static final int REQ_USER_CONSENT = 200;
    Button btnVerify;
    TextView tvLocationId, tvLocationName;
    TextView tvMobileNoVal,tv_resend,tv_verify;
    EditText tvOtp;
    private String firebase_token;
    private String email,phone;
    private String verifiedUser;
    private String otp;
    private String locationId;
    private String username;
    private String locationName;
    private String dest_latitude;
    private String dest_longitude;
    private String GEOFENCE_RADIUS;
    private Toolbar toolbar;
    /**
     * seconds and secondsFormat are written on every timer tick and read again by the resend
     * click, so that link shows the count from the most recent tick.
     */
    private long seconds;
    private String mobile_no,app_type, userName;
    private int versionCode;
    private Handler handler;
    private Runnable runnable;
    private LoginAuthModel user;
    private NumberFormat secondsFormat;
    private CountDownTimer countDownTimer;
    private Intent intent;
    /**
     * This is the runtime class's simple name, so it equals "GetOtpActivity" only for this class
     * itself; the receiver listener compares it before launching the consent screen.
     */
    final String TAG = getClass().getSimpleName();

    /**
     * A new instance is assigned on each onStart and unregistered on each onStop, so the field
     * always holds the receiver that onStop has to remove.
     */
    SmsBroadcastReceiver smsBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_otp);
        tvOtp = findViewById(R.id.etOtp);
        tvMobileNoVal = findViewById(R.id.tvMobileNoVal);
        tv_resend = findViewById(R.id.tv_resend);
        tv_verify = findViewById(R.id.tv_verify);
        btnVerify = findViewById(R.id.btnSubmit);
        tvLocationId = findViewById(R.id.tvLocationId);
        tvLocationName = findViewById(R.id.tvLocationName);
        toolbar = findViewById(R.id.app_bar);
        intent = getIntent();

        // The number is shown on screen and sent by both network tasks; the verify click reads it
        // from the intent again.
        mobile_no = intent.getStringExtra("mobile_no");
        // A resend before any verify click sends these too
        app_type = intent.getStringExtra("app_type");
        // The field's current value is the default, which is 0 before anything assigns it, so a
        // missing extra leaves the version at 0.
        versionCode = intent.getIntExtra("versionCode", versionCode);
        tvMobileNoVal.setText(mobile_no);
        TextView toolbarTextView = findViewById(R.id.toolbar_title);
        toolbarTextView.setText(getResources().getString(R.string.otp_screen));
        // The null check is needed because getSupportActionBar returns null when the theme
        // provides no action bar; the layout's own toolbar and title view carry the title.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        toolbar.setTitle(getResources().getString(R.string.otp_screen));

        // Consent is requested once here; the matching message arrives later through the receiver
        // registered in onStart.
        startSmsUserConsent();

        timerInfo();
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is taken from the field at click time, so a value filled in from the
                // SMS is sent only when the user presses the button.
                otp = tvOtp.getText().toString().trim();
                mobile_no = intent.getStringExtra("mobile_no");
                app_type = intent.getStringExtra("app_type");
                versionCode = intent.getIntExtra("versionCode", versionCode);
                // The push token is read from preferences on each click and sent along with the
                // code.
                firebase_token = SharedPreference.getStringPreference(GetOtpActivity.this, getResources().getString(R.string.firebaseToken));
                // Version and app type are saved before the request runs, so they persist even
                // when verification fails.
                SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.appVersion),String.valueOf(versionCode));
                SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.appType),app_type);
                // A new task is created per click because an AsyncTask instance can be executed
                // only once.
                new VerifyOtp().execute();
            }
        });

    }


    /**
     * Starts a consent request with the Play services SMS Retriever; both outcome listeners are
     * empty, so neither success nor failure is reported to the user here.
     */
    private void startSmsUserConsent() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        //We can add sender phone number or leave it blank
        client.startSmsUserConsent("")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });

    }


    /**
     * Counts down 30 seconds in one-second ticks. onFinish swaps the countdown label for the
     * resend link and immediately starts the same timer again, so ticks keep updating the hidden
     * label until onDestroy cancels the timer.
     */
    private void timerInfo() {

        countDownTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                secondsFormat = new DecimalFormat("00");
                // Whole seconds remaining: 29400 ms gives 29, shown as "29", and 5000 ms gives 5,
                // padded to "05" by the format. The modulo 60 never changes a value here, since
                // the timer never exceeds 30 seconds.
                seconds = (millisUntilFinished / 1000) % 60;
                tv_verify.setText("Verifying OTP : " + secondsFormat.format(seconds) + "  " + getResources().getString(R.string.seconds));
            }

            public void onFinish() {

                tv_verify.setVisibility(View.GONE);
                tv_resend.setVisibility(View.VISIBLE);
                tv_resend.setText("Resend OTP ? Click here.");

                // Assigned on every finish, replacing the previous listener instead of adding
                // another.
                tv_resend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_verify.setVisibility(View.VISIBLE);
                        // Shows the count from the latest tick of the restarted timer; later ticks
                        // keep this text current.
                        tv_verify.setText("Verifying OTP : " + secondsFormat.format(seconds) + "  " + getResources().getString(R.string.seconds));
                        tv_resend.setVisibility(View.GONE);
                        // The toast appears as soon as the request starts, before the server
                        // answers; only a failed answer produces a dialog.
                        new ResendOtpRequest().execute();
                        Toast.makeText(GetOtpActivity.this, "OTP Sent", Toast.LENGTH_SHORT).show();
                    }
                });
                // The restart keeps the timer running after the resend link appears, which is why
                // the resend click finds a live count.
                countDownTimer.start();
            }
        };
        countDownTimer.start();
    }



    /**
     * finishAffinity also closes activities below this one in the task that share its affinity, so
     * back does not return to an earlier screen of the app.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAffinity();
    }

    /**
     * Posts the number, code, app type, version and push token to the validation endpoint off the
     * main thread. Back on the main thread it either stores the returned profile or shows an error
     * dialog.
     */
    private class VerifyOtp extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private String responseText = null;
        private String error = null;
        private ProgressDialog progressDialog;

        public VerifyOtp() {
            progressDialog = new ProgressDialog(GetOtpActivity.this);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            AsyncTaskResponse asyncTaskResponse = null;
            Client client;
            org.glassfish.jersey.media.multipart.FormDataMultiPart formDataMultiPart;
            WebTarget target;
            try {
                // Created first inside the try, so the catch block always has an object to record
                // the exception on.
                asyncTaskResponse = new AsyncTaskResponse();
                client = ClientBuilder.newBuilder()
                        .register(org.glassfish.jersey.media.multipart.MultiPartFeature.class).build();
                String eServiceUrl = getString(R.string.PROTOCOL).concat("://").concat(getString(R.string.HOSTNAME))
                        .concat("/").concat(getString(R.string.WSNAME))
                        .concat("/rest/UserFitnessService/fitnessUserOTPValidate");
                Base64 base = new Base64();
                String username = getString(R.string.WEBSERVICE_AUTH_USERNAME);
                String password = getString(R.string.WEBSERVICE_AUTH_PASSWORD);
                target = client.target(eServiceUrl);
                Gson gson = new Gson();
                LoginAuthModel authModel = new LoginAuthModel();
                authModel.setMobileNo(mobile_no);
                authModel.setOtp(otp);
                authModel.setAppType(app_type);
                authModel.setAppVersion(String.valueOf(versionCode));
                authModel.setFirebase(firebase_token);
                // Gson serialises the model, and its JSON becomes the single body part of a
                // multipart form.
                String jsonInput = gson.toJson(authModel);
                formDataMultiPart = new org.glassfish.jersey.media.multipart.FormDataMultiPart();
                formDataMultiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);
                formDataMultiPart.bodyPart(jsonInput, MediaType.APPLICATION_JSON_TYPE);
                // Basic authentication: the string username:password from resources is
                // Base64-encoded and then prefixed with "Basic ".
                final String encoding = base.encodeAsString(new StringBuilder().append(username).append(":")
                        .append(password).toString().getBytes());
                String authHeader = new StringBuilder().append("Basic ").append(encoding).toString();
                final Response response = target.request().header("Authorization", authHeader)
                        .post(Entity.entity(formDataMultiPart, "multipart/form-data"));
                // The body is read into a string before the client is closed, so the rest of the
                // method no longer needs the connection.
                this.responseText = response.readEntity(String.class);
                client.close();
                // verifiedUser keeps the raw response body as text.
                verifiedUser = responseText.toString();


                // Only 200 counts as success. A 400 also sets the bad-request flag, and any other
                // status, such as 500, is simply marked not OK.
                if (response.getStatus() == 200) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (response.getStatus() == 400) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                asyncTaskResponse.setResponseString(responseText);
                asyncTaskResponse.setError(null);
            } catch (Exception exception) {
                // Records any failure, including a connection error; responseText stays null when
                // the failure happens before the body is read.
                asyncTaskResponse.setError(exception);
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            // Dismissed on either outcome before a result dialog is shown.
            progressDialog.dismiss();
            Gson gson = new Gson();
            // Parses the task's own responseText field, which holds the same text as the response
            // string stored on the result.
            PreferenceResponse preferenceResponse = Utility.fromJson(gson, responseText, PreferenceResponse.class);
            // On failure the dialog shows the server's status field if the body parsed, otherwise
            // the request's error or the raw response string. The success branch expects a parsed
            // body.
            if (!asyncTaskResponse.isResponseStatusOK()) {
                // no parsed body when the request itself failed or the body is not JSON
                showDialog(preferenceResponse != null ? preferenceResponse.getStatus() : asyncTaskResponse.getErrorText(), "Error");
            } else {
                       // Kept in the activity field because the Ok button of the following dialog
                       // passes it on to the next screen.
                       email = preferenceResponse.getEmailid();
                       SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.username),preferenceResponse.getName());
                       SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.userEmail),preferenceResponse.getEmailid());
                        SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.token),preferenceResponse.getToken());
                        // This flag is stored as "Y" on every successful verification, whatever
                        // the body contains.
                        SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.preference),"Y");
                        SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.hp),preferenceResponse.getHeartPoint());
                        SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.cal),preferenceResponse.getCalorie());
                        SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.dist),preferenceResponse.getDistance());
                        SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.mm),preferenceResponse.getMoveMinute());
                        SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.stepGoal),preferenceResponse.getStepGoal());
                        SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.heartGoal),preferenceResponse.getHeartGoal());
                        SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.empNo),preferenceResponse.getEmpNo());
                        SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.encryptEmpNo),preferenceResponse.getEncryptedEmpNo());
                        SharedPreference.setStringPreference(GetOtpActivity.this,getResources().getString(R.string.pmeStatus),preferenceResponse.getPmeStatus());

                    // The dialog shows the address under the registration title; moving on happens
                    // only from its Ok button, so this activity stays open until then.
                    showEmailDialog(email,getResources().getString(R.string.registeration_title));
            }
        }
    }

    /**
     * Registered as a field initializer, so registration happens before the activity starts, which
     * the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> smsActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The consent screen returns RESULT_OK only when the user allows the app to
                    // read the message; any other result is ignored.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        String message = result.getData().getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                        //Extract otp from sms here
                        int indexOtpInfo = message.indexOf("HP Fit");
                        Log.d("indexOtpInfo","indexOtpInfo"+indexOtpInfo);
                        if (indexOtpInfo >= 0 ) {
                            getOtpFromMessage(message);
                            // The network check only warns; nothing is submitted here, and the
                            // user still has to press verify.
                            if (!Utility.isNetworkAvailable(GetOtpActivity.this)) {
                                Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                            }

                        }

                    }
                }
            });


    /**
     * Takes the first run of four digits in the message: the first group matches either nothing or
     * the start of the text, so it does not limit where the match begins. For "Code 123456 sent"
     * the result is "1234". When no four digits appear, otp and the field stay unchanged.
     */
    private void getOtpFromMessage(String message) {
        Pattern otpPattern = Pattern.compile("(|^)\\d{4}");
        Matcher matcher = otpPattern.matcher(message);
        if (matcher.find()) {
            otp = matcher.group();
            // The extracted code is also kept in preferences under the key "OTP".
            SharedPreference.setStringPreference(GetOtpActivity.this,"OTP",otp);
            tvOtp.setText(otp);
        }
    }

    /**
     * Asks the server for a new code by posting the number, version and app type to the
     * mobile-number endpoint. Unlike VerifyOtp, it sends neither the code nor the push token, and
     * it stores nothing on success.
     */
    private class ResendOtpRequest extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private String responseText = null;
        private String error = null;
        private ProgressDialog progressDialog;
        public ResendOtpRequest() {
            progressDialog = new ProgressDialog(GetOtpActivity.this);
        }
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            AsyncTaskResponse asyncTaskResponse = null;
            org.glassfish.jersey.media.multipart.FormDataMultiPart formDataMultiPart;
            WebTarget target;
            Client client;
            try {
                asyncTaskResponse = new AsyncTaskResponse();
                client = ClientBuilder.newBuilder()
                        .register(org.glassfish.jersey.media.multipart.MultiPartFeature.class).build();
                String eServiceUrl = getString(R.string.PROTOCOL).concat("://").concat(getString(R.string.HOSTNAME))
                        .concat("/").concat(getString(R.string.WSNAME))
                        .concat("/rest/UserFitnessService/fitnessMobileNoValidate");
                Base64 base = new Base64();
                String username = getString(R.string.WEBSERVICE_AUTH_USERNAME);
                String password = getString(R.string.WEBSERVICE_AUTH_PASSWORD);
                target = client.target(eServiceUrl);
                Gson gson = new Gson();
                LoginAuthModel authModel = new LoginAuthModel();
                authModel.setMobileNo(mobile_no);
                authModel.setAppVersion(String.valueOf(versionCode));
                authModel.setAppType(app_type);
                String jsonInput = gson.toJson(authModel);
                formDataMultiPart = new org.glassfish.jersey.media.multipart.FormDataMultiPart();
                formDataMultiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);
                formDataMultiPart.bodyPart(jsonInput, MediaType.APPLICATION_JSON_TYPE);
                final String encoding = base.encodeAsString(new StringBuilder().append(username).append(":")
                        .append(password).toString().getBytes());
                String authHeader = new StringBuilder().append("Basic ").append(encoding).toString();
                final Response response = target.request().header("Authorization", authHeader)
                        .post(Entity.entity(formDataMultiPart, "multipart/form-data"));
                this.responseText = response.readEntity(String.class);
                client.close();
                // Logs the raw body of the resend answer.
                Log.d("responseInfoooo","responseInfooo"+responseText.toString());


                if (response.getStatus() == 200) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (response.getStatus() == 400) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                asyncTaskResponse.setResponseString(responseText);
                asyncTaskResponse.setError(null);
            } catch (Exception exception) {
                asyncTaskResponse.setError(exception);
            }

            return asyncTaskResponse;
        }
        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            progressDialog.dismiss();
            // On success nothing happens here: the toast was already shown on click, and the
            // countdown label is already visible again.
            if (!asyncTaskResponse.isResponseStatusOK()) {
                showDialog(asyncTaskResponse.getErrorText(), "Error");
            }
        }

    }
    /**
     * Shows the given text as the message under a centred custom title. The next screen receives
     * the email field set by VerifyOtp, which holds the same address.
     */
    private void showEmailDialog(String emailId,String message) {



        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView title = new TextView(this);
        title.setText(message);
        title.setTextSize(16);
        title.setTextColor(getColor(R.color.black));
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        builder.setCustomTitle(title);
        builder.setMessage(emailId);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the next screen without finishing this one, passing the email and the
                // number as extras.
                Intent homeIntent = new Intent(GetOtpActivity.this,GoogleFitIntroActivity.class);
                homeIntent.putExtra("email_db",email);
                homeIntent.putExtra("mobile",mobile_no);
                startActivity(homeIntent);
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setIcon(android.R.drawable.ic_dialog_email);
        dialog.show();
    }


    /**
     * The dialog cannot be dismissed by back or by touch, and its only button calls
     * finishAffinity, so a failed verification or resend ends the flow.
     */
    private void showDialog(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finishAffinity();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }
    private void registerBroadcastReceiver() {
        smsBroadcastReceiver = new SmsBroadcastReceiver();

        smsBroadcastReceiver.smsBroadcastReceiverListener = new SmsBroadcastReceiver.SmsBroadcastReceiverListener() {
            @Override
            public void onSuccess(Intent intent) {
                // The consent intent carried by the broadcast is launched only when both the
                // package name and the class name match these literal values. Otherwise a toast
                // appears and the code has to be typed by hand.
                if (getApplicationContext().getPackageName().equals("com.quateto.fitnessprod") && TAG.equals("GetOtpActivity")) {
                    smsActivityResultLauncher.launch(intent);
                } else {
                    Toast.makeText(GetOtpActivity.this, "out of receiver", Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFailure() {

            }
        };

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Passing SmsRetriever.SEND_PERMISSION means only broadcasters holding that permission can
        // deliver to this receiver.
        registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so the receiver is active only while the
        // activity is visible.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(smsBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown restarts itself, so it runs until it is cancelled here.
        countDownTimer.cancel();
    }

}
