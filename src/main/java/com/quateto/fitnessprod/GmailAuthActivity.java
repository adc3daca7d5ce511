/*
 * Signs the user in with a Google account, gets Google Fit access, and asks a backend to validate
 * the signed-in email against the mobile number passed in the intent. Control runs as a chain of
 * callbacks: onCreate asks for runtime permissions, onPermissionsGranted starts the Google sign-in
 * screen, and onActivityResult either asks for fitness scopes or starts VerifyGmail directly. The
 * fields mail and mobile_no must be set before VerifyGmail runs, because its request body is built
 * from them. On a 200 response the mobile number is saved and HomeActivity opens. Any failure
 * shows a dialog whose OK button ends the app.
 */
package com.quateto.fitnessprod;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.gson.Gson;
import com.quateto.fitnessprod.model.LoginAuthModel;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

public class GmailAuthActivity extends RuntimePermissionsActivity {

    /**
     * Request code handed to the superclass permission helper, so its callback can tell this
     * request apart from others.
     */
    private static final int REQUEST_PERMISSIONS = 20;
    /**
     * The request codes SIGN_IN and REQUEST_OAUTH_REQUEST_CODE (0x1001, which is 4097) differ, so
     * onActivityResult can tell the sign-in result from the fitness-scope result.
     */
    private static final int REQUEST_OAUTH_REQUEST_CODE = 0x1001;
    private static final int SIGN_IN = 200;

    private String mail;
    private String gmail_db;

    private String mobile_no;

    private Toolbar toolbar;
    private GoogleApiClient mGoogleApiClient;

    // The result of the notification permission request is not acted upon
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmail_auth);

        toolbar = findViewById(R.id.app_bar);
        TextView mToolBar_title = findViewById(R.id.toolbar_title);
        mToolBar_title.setText(getResources().getString(R.string.gmailAuth_screen));

        Intent intent = getIntent();
        // These extras are read once here; mobile_no is later sent to the backend and saved on
        // success.
        mobile_no = intent.getStringExtra("mobile");
        gmail_db = intent.getStringExtra("email_db");

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // On API levels up to S (31), the two storage permissions are requested as well; newer
        // levels request only activity recognition and fine location.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            super.requestAppPermissions(new String[]{
                    Manifest.permission.ACTIVITY_RECOGNITION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, R.string.runtime_permissions_txt, REQUEST_PERMISSIONS);
        } else {
            super.requestAppPermissions(new String[]{
                    Manifest.permission.ACTIVITY_RECOGNITION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, R.string.runtime_permissions_txt, REQUEST_PERMISSIONS);
        }
    }

    /**
     * Acts only on API 33 and up; earlier levels need no runtime notification permission. If the
     * permission is already granted, or a rationale should be shown, the method only logs. In the
     * remaining case it launches the field launcher, which must have been registered during field
     * initialization, before the activity started.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                Log.e("gdgdgddgd", "askNotificationPermission: 59");
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                Log.e("gdgdgddgd", "askNotificationPermission: middle");
            } else {
                Log.e("gdgdgddgd", "askNotificationPermission: 67");

                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * Override reached through the superclass permission flow; requestCode is not examined here.
     * The sign-in options ask for the email, because onActivityResult reads getEmail from the
     * returned account.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        // All permission are granted
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Fitness.HISTORY_API)
                .build();

        // The result arrives in onActivityResult under SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SIGN_IN) {
            // Both branches that lead to VerifyGmail pass through here first, so mail is always
            // set before the task reads it.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {

                GoogleSignInAccount acct = result.getSignInAccount();
                mail = acct.getEmail();
                SharedPreference.setStringPreference(GmailAuthActivity.this, "signedMail", mail);
                // Covers six data types. If the last signed-in account already holds all of them,
                // no consent screen is shown and verification starts at once.
                FitnessOptions fitnessOptions = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .addDataType(DataType.AGGREGATE_DISTANCE_DELTA)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA)
                        .addDataType(DataType.TYPE_CALORIES_EXPENDED)
                        .addDataType(DataType.TYPE_MOVE_MINUTES)
                        .build();


                if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), fitnessOptions)) {
                    // Opens a consent screen whose outcome returns to onActivityResult under
                    // REQUEST_OAUTH_REQUEST_CODE.
                    GoogleSignIn.requestPermissions(
                            this,
                            REQUEST_OAUTH_REQUEST_CODE,
                            GoogleSignIn.getLastSignedInAccount(this),
                            fitnessOptions);
                } else {
                    new VerifyGmail().execute();
                }


            } else {
                showDialog("Could not retrieve the Gmail Id. Please try again", "Error");

            }

        } else if (requestCode == REQUEST_OAUTH_REQUEST_CODE) {
            Log.i("TAG", "fitness permission");
            // Only RESULT_OK continues to verification; any other result, such as the user
            // declining, ends in the exiting error dialog.
            if (resultCode == Activity.RESULT_OK) {
                new VerifyGmail().execute();
            } else {
                showDialog("Please enable all Permissions", "Error");
            }
        }
    }

    /**
     * Posts the mobile number and email to the validation service on a background thread, then
     * routes the UI by the HTTP status. responseText is written in doInBackground and read in
     * onPostExecute; AsyncTask makes those writes visible to the UI thread.
     */
    private class VerifyGmail extends AsyncTask<Void,Void, AsyncTaskResponse> {

        private String responseText = null;
        private String Error = null;
        private ProgressDialog Dialog = new ProgressDialog(GmailAuthActivity.this);

        protected void onPreExecute()
        {
            // NOTE: You can call UI Element here.
            Dialog.setMessage("Loading..");
            Dialog.show();
            // Tapping outside the dialog does not close it, so the user cannot interact with the
            // screen while the request is in flight.
            Dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... voids) {

            AsyncTaskResponse asyncTaskResponse = null;
            try {
                asyncTaskResponse = new AsyncTaskResponse();
                Client client = ClientBuilder.newBuilder()
                        .register(MultiPartFeature.class)
                        .build();

                StringBuilder url = new StringBuilder();
                url.append(GmailAuthActivity.this.getString(R.string.PROTOCOL))
                        .append("://")
                        .append(GmailAuthActivity.this.getString(R.string.HOSTNAME))
                        .append("/")
                        .append(GmailAuthActivity.this.getString(R.string.WSNAME))
                        .append("/rest/UserFitnessService/fitnessUserEmailIdValidate");


                Base64 base64 = new Base64();
                String userName = GmailAuthActivity.this.getString(R.string.WEBSERVICE_AUTH_USERNAME);
                String password = GmailAuthActivity.this.getString(R.string.WEBSERVICE_AUTH_PASSWORD);

                WebTarget webTarget = client.target(url.toString());

                Gson gson = new Gson();
                LoginAuthModel loginAuthModel = new LoginAuthModel();
                loginAuthModel.setMobileNo(mobile_no);
                loginAuthModel.setEmailid(mail);

                String jsonObj = gson.toJson(loginAuthModel);

                // The body is one multipart/form-data message whose single part is the JSON of
                // LoginAuthModel, holding the mobile number and email.
                FormDataMultiPart formDataMultiParts = new FormDataMultiPart();
                formDataMultiParts.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);

                formDataMultiParts.bodyPart(jsonObj,MediaType.APPLICATION_JSON_TYPE);

                // Builds the Basic header by joining username and password with a colon and
                // Base64-encoding the result; for example "u" and "p" give "u:p" and then "Basic
                // dTpw".
                String basicAuth = "Basic " + new String(base64.encode((userName + ":" + password).getBytes()));

                Response serviceResponse = webTarget.request().header("Authorization", basicAuth).post(Entity.entity(formDataMultiParts, "multipart/form-data"));

                // The body is read before the client is closed, because reading it afterwards
                // would no longer be possible.
                responseText = serviceResponse.readEntity(String.class);
                client.close();
                Log.d("responseInfoo", "responseInfoo" + responseText);

                // Only 200 counts as success. A 400 also sets the bad-request flag, and any other
                // status leaves that flag untouched.
                if (serviceResponse.getStatus() == 200) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (serviceResponse.getStatus() == 400) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }

                asyncTaskResponse.setResponseString(responseText);
                asyncTaskResponse.setError(null);

            } catch (Exception e) {
                // Any exception, whether from the network, the encoding or the client, is stored
                // in the result instead of being thrown, so onPostExecute still runs.
                asyncTaskResponse.setError(e);
            }
            return asyncTaskResponse;
        }


        @Override
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
            Dialog.dismiss();
            Gson gson = new Gson();
            // The body is parsed whatever the status was, so a server error message in JSON can be
            // shown to the user.
            LoginAuthModel loginAuthModel = Utility.fromJson(gson, responseText, LoginAuthModel.class);

            if (!asyncTaskResponse.isResponseStatusOK()) {

                // The message comes from the parsed model's status when parsing produced a model,
                // and otherwise from the stored error.
                showDialog(loginAuthModel != null ? loginAuthModel.getStatus() : asyncTaskResponse.getErrorText(), "Error");
            }else{
                // The mobile number is saved under a key taken from a string resource, for later
                // screens to read.
                SharedPreference.setStringPreference(GmailAuthActivity.this, getResources().getString(R.string.userMobile),
                        mobile_no);

                Intent intent = new Intent(GmailAuthActivity.this, HomeActivity.class);
                startActivity(intent);

            }
        }
    }

    /**
     * Every error path in this activity uses this dialog. It cannot be cancelled, and its only
     * button closes all activities of this affinity and then ends the process with System.exit(0).
     */
    private void showDialog(String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        GmailAuthActivity.this.finishAffinity();
                        System.exit(0);
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so every activity of this affinity is closed, not
        // just this one.
        GmailAuthActivity.this.finishAffinity();
    }

}
