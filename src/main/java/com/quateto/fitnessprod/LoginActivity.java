/*
 * Collects a mobile number and asks the backend to send an OTP before opening GetOtpActivity. On
 * start it tries the Play Services phone-number hint picker. Its result, or a fallback when the
 * picker cannot start, arrives in onActivityResult, which also wires the login button. A button
 * press records the app version in SharedPreference, checks the number locally, and runs SendOtp
 * if the network is up. SendOtp posts a multipart JSON request with Basic authentication on a
 * background thread. On success it stores the version code and passes the number, app type and
 * version code to the OTP screen.
 */
package com.quateto.fitnessprod;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.HintRequest;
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

public class LoginActivity extends AppCompatActivity {


    /**
     * Filled from PackageInfo on each button press. It stays 0 when the package lookup fails.
     */
    private int versionCode = 0;
    /**
     * Sent unchanged to GetOtpActivity as the "app_type" extra.
     */
    private String app_type = "A";
    Button btnLogin;
    TextView tvData;
    EditText tvUsername;
    private Credential credentials;
    private String firebase_token;
    PackageInfo pInfo = null;
    private String name;
    private int pos;
    private String versionName;
    private int postionSelected;
    private Toolbar toolbar;
    private String number;
    private String phoneNumber;

    ProgressDialog updateDialog;

    private String phoneNumber_api;

    private static final int CREDENTIAL_PICKER_REQUEST = 1;  // Set to an unused request code

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        tvUsername = findViewById(R.id.tvUsername);
        btnLogin = findViewById(R.id.btnLogin);
        tvData = findViewById(R.id.tvData);
        updateDialog = new ProgressDialog(this);

        toolbar = findViewById(R.id.app_bar);
        final TextView title = findViewById(R.id.toolbar_title);
        title.setText("" + getResources().getString(R.string.app_name));
        getSupportActionBar().hide();
        // Called before any click listener exists: the login button does nothing until
        // onActivityResult has run once.
        requestMobileHint();
        // Full screen: hides the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);


    }

    /**
     * Builds a hint request limited to phone-number identifiers and launches the system picker for
     * it.
     */
    public void requestMobileHint(){
        HintRequest hintRequest=new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent= Credentials.getClient(this).getHintPickerIntent(hintRequest);
        try {
            // The picker's outcome comes back through onActivityResult under
            // CREDENTIAL_PICKER_REQUEST.
            startIntentSenderForResult(intent.getIntentSender(),CREDENTIAL_PICKER_REQUEST,null,0,0,0, new Bundle());
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            // Without the picker the user types the number, as when no hint is available
            onActivityResult(CREDENTIAL_PICKER_REQUEST, CredentialsApi.ACTIVITY_RESULT_NO_HINTS_AVAILABLE, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked number fills the input field, and the "no hints" result just reveals the field.
        // A cancelled picker or any other result code only reaches the listener setup below.
        if(requestCode==CREDENTIAL_PICKER_REQUEST && resultCode==RESULT_OK){
            credentials=data.getParcelableExtra(Credential.EXTRA_KEY);
            if(credentials.getId().isEmpty()){
                Toast.makeText(this,"Select Phone", Toast.LENGTH_SHORT).show();
            }
            // substring(3) drops the first three characters of the picked id, so a 13-character id
            // leaves its last 10 digits in the field.
            tvUsername.setText(credentials.getId().substring(3));
            phoneNumber_api = tvUsername.getText().toString();
        }else if(requestCode==CREDENTIAL_PICKER_REQUEST && resultCode==CredentialsApi.ACTIVITY_RESULT_NO_HINTS_AVAILABLE){
            // No phone number hints available: let the user type it
            tvUsername.setVisibility(View.VISIBLE);
        }
        // The listener is attached here, and each later result replaces the previous one.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firebase_token = SharedPreference.getStringPreference(LoginActivity.this, getResources().getString(R.string.firebaseToken));

                try {

                    try {
                        // A missing package is logged, and pInfo stays null so the fallbacks below
                        // apply.
                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    versionCode = pInfo == null ? 0 : pInfo.versionCode;
                    versionName = pInfo == null ? "" : pInfo.versionName;
                    Log.d("versionInfo", "versionInfo" + versionCode);
                    // Saved on every press, even if validation fails, so the leaderboard header
                    // shows this version.
                    SharedPreference.setStringPreference(LoginActivity.this, "versionName", versionName);
                    // Reads the field again, so a number typed or edited after the picker wins
                    // over the picked one.
                    phoneNumber_api = tvUsername.getText().toString().trim();

                    if (phoneNumber_api.isEmpty() || phoneNumber_api.equals("")) {
                        Toast.makeText(LoginActivity.this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                    } else {
                        // The number must start with 6–9 and be exactly 10 characters after
                        // trimming. For example, "9876543210" passes, "98765" fails on length, and
                        // "5876543210" fails on the first digit.
                        if (phoneNumber_api.startsWith("9") || phoneNumber_api.startsWith("8") || phoneNumber_api.startsWith("7") || phoneNumber_api.startsWith("6")) {
                            if (phoneNumber_api.length() != 10) {
                                Toast.makeText(LoginActivity.this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                            } else {
                                Log.d("phoneNo", "phoneNo" + phoneNumber_api);

                                requestOtp();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                        }
                    }


                } catch (Exception e) {
                }
            }
        });
    }


    private void requestOtp() {
        // With no network only a dialog is shown, and no request is started.
        if (!Utility.isNetworkAvailable(this)) {
            showDialog("Please Check Internet Connection", "Check Internet");
        } else {
            new SendOtp().execute();
        }
    }

    /**
     * Builds a modal alert that cannot be dismissed by Back or an outside tap, so the user must
     * tap OK to close it.
     */
    private void showDialog(String Message, String Title) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(Message).setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert=builder.create();
        alert.setTitle(Title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }


    /**
     * Runs the OTP request off the UI thread. It keeps the raw body in responseText for
     * onPostExecute, which parses it into LoginAuthModel and uses its status as the error message.
     */
    private class SendOtp extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private String responseText = null;
        private String Error = null;
        /**
         * Created when the task is constructed. requestOtp builds the task on the UI thread inside
         * the click handler.
         */
        private ProgressDialog Dialog = new ProgressDialog(LoginActivity.this);

        @Override
        protected void onPreExecute(){
            Dialog.setMessage("Loading..");
            Dialog.show();
            Dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... inparams) {

            AsyncTaskResponse response = null;
            try {
                response = new AsyncTaskResponse();
                Client client;
                client = ClientBuilder.newBuilder().register(MultiPartFeature.class).build();

                String serviceURL = getString(R.string.PROTOCOL).concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/UserFitnessService/fitnessMobileNoValidate");
                Base64 base64 = new Base64();
                String username = getString(R.string.WEBSERVICE_AUTH_USERNAME);
                String password = getString(R.string.WEBSERVICE_AUTH_PASSWORD);

                WebTarget webResource = client.target(serviceURL);

                /*Set objects for WS*/
                Gson gson = new Gson();
                LoginAuthModel loginAuthModel = new LoginAuthModel();
                loginAuthModel.setMobileNo(phoneNumber_api);

                String jsonInput = gson.toJson(loginAuthModel);

                FormDataMultiPart formDataMultiPart = new FormDataMultiPart();
                formDataMultiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);
                // The single body part is the Gson-serialised LoginAuthModel, which carries only
                // the mobile number set above.
                formDataMultiPart.bodyPart(jsonInput, MediaType.APPLICATION_JSON_TYPE);
                String authString = username + ":" + password;
                // The header value is Base64 of "username:password". For example, "u:p" encodes to
                // "dTpw", giving "Basic dTpw".
                String authStringEnc = new String(base64.encode(authString.getBytes()));
                authStringEnc = "Basic " + authStringEnc;


                Response clientResponse = webResource.request().header("Authorization", authStringEnc)
                        .post(Entity.entity(formDataMultiPart, MediaType.MULTIPART_FORM_DATA));
                // The body is read before the status check, so error bodies also reach
                // onPostExecute through responseText.
                responseText = clientResponse.readEntity(String.class);
                client.close();
                Log.d("responseInfoooo","responseInfooo"+responseText.toString());

                // 200 marks success and 400 marks a bad request. Any other status is simply not
                // OK.
                if(clientResponse.getStatus()==200){
                    response.setResponseStatusOK(true);
                    response.setBadRequest(false);
                }else if(clientResponse.getStatus()==400){
                    response.setBadRequest(true);
                    response.setResponseStatusOK(false);
                } else {
                    response.setResponseStatusOK(false);
                }

                response.setResponseString(responseText);
                response.setError(null);
            } catch (Exception e) {
                // Any failure here, including a network error before readEntity, is stored on the
                // response, and responseText then stays null.
                response.setError(e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(final AsyncTaskResponse result) {
            Dialog.dismiss();
            Gson gson = new Gson();
            // Parses the body kept in responseText rather than result.getResponseString(),
            // although both hold the same text.
            LoginAuthModel loginAuthModel = Utility.fromJson(gson, responseText, LoginAuthModel.class);
            if (!result.isResponseStatusOK()) {
                //  Error category
                // No body is read when the request fails, so there may be no model
                showDialog(loginAuthModel != null ? loginAuthModel.getStatus() : "Something went wrong, please try again", "Error");
            }else {
                // The version code is stored only after the backend accepts the number.
                SharedPreference.setStringPreference(LoginActivity.this, getResources().getString(R.string.version_code), String.valueOf(versionCode));
                    // GetOtpActivity receives the validated number, the fixed app type and the
                    // current version code.
                    Intent i = new Intent(LoginActivity.this, GetOtpActivity.class);
                    i.putExtra("mobile_no", phoneNumber_api);
                    i.putExtra("app_type", app_type);
                    i.putExtra("versionCode", versionCode);
                    startActivity(i);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity after the default Back handling closes every activity in the task, which
        // exits the app from the login screen.
        finishAffinity();
    }


}
