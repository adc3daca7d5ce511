/*
 * Gates entry to the home screen behind the device lock-screen credential and a server check. On
 * creation it loads the stored mobile, email, token, app version, app type and Firebase token from
 * preferences. It then asks the system to confirm the device credential, or goes straight to the
 * server check when the device has no secure lock. A confirmed credential, delivered through
 * onActivityResult, starts the FingerPrintAuth task, which posts those stored values as JSON to a
 * verification endpoint in the background. On completion it either saves the returned token and
 * activity totals and opens HomeActivity, or shows a dialog that logs the user out.
 */
package com.quateto.fitnessprod;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.quateto.fitnessprod.model.LoginAuthModel;
import com.quateto.fitnessprod.model.PreferenceResponse;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

public class FingerPrintActivity extends AppCompatActivity {
  private Cipher cipher;
  private KeyStore keyStore;
  /**
   * Request code that ties the credential-confirmation screen started here to the check in
   * onActivityResult.
   */
  private static int CODE_AUTHENTICATION_VERIFICATION = 241;
  private Toolbar toolbar;
  private Button btnReset;
  private TextView textView, errorTxt;
  private String savedEmpStatus;
  Intent menuIntent;
  /**
   * Read once in onCreate and used later, off the main thread, as the body of the verification
   * request.
   */
  private String email, mobile, token;
  private Button tvRelogin;
  private String appVersion;
  private String appType;
  private String firebaseToken;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_finger_print);
    getSupportActionBar().hide();
    toolbar = findViewById(R.id.app_bar);

    TextView title = findViewById(R.id.toolbar_title);
    title.setText(getResources().getString(R.string.finger_print));

    // Preference keys come from string resources here, while the logout dialog below writes
    // literal keys.
    mobile =
            SharedPreference.getStringPreference(
                    FingerPrintActivity.this, getResources().getString(R.string.userMobile));
    btnReset = findViewById(R.id.btnReset);
    errorTxt = findViewById(R.id.errorText);

    email =
            SharedPreference.getStringPreference(
                FingerPrintActivity.this, getResources().getString(R.string.userEmail));
    token =
            SharedPreference.getStringPreference(
                FingerPrintActivity.this, getResources().getString(R.string.token));

    appVersion =
            SharedPreference.getStringPreference(
                FingerPrintActivity.this, getResources().getString(R.string.appVersion));

    appType =
            SharedPreference.getStringPreference(
                FingerPrintActivity.this, getResources().getString(R.string.appType));

    firebaseToken =
            SharedPreference.getStringPreference(
                FingerPrintActivity.this, getResources().getString(R.string.firebaseToken));

    KeyguardManager mKeyguardManager =
        (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

    // A secure keyguard means a PIN, pattern or password is set;
    // createConfirmDeviceCredentialIntent returns null without one, so that case skips the prompt
    // and verifies with the server directly.
    if (mKeyguardManager.isKeyguardSecure()) {
      Intent intent =
          mKeyguardManager.createConfirmDeviceCredentialIntent(
              "Authentication required", "password");
      startActivityForResult(intent, CODE_AUTHENTICATION_VERIFICATION);
    } else {
      new FingerPrintAuth().execute();
    }

    tvRelogin = findViewById(R.id.lblReloginText);
    // The relogin button re-prompts only when a secure lock exists; otherwise a click does
    // nothing.
    tvRelogin.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (mKeyguardManager.isKeyguardSecure()) {
              Intent intent =
                  mKeyguardManager.createConfirmDeviceCredentialIntent(
                      "Authentication required", "password");
              startActivityForResult(intent, CODE_AUTHENTICATION_VERIFICATION);
            }
          }
        });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both the OK result and the matching request code are required; a cancelled prompt or any
    // other request code shows the failure toast and starts no verification.
    if (resultCode == RESULT_OK && requestCode == CODE_AUTHENTICATION_VERIFICATION) {
        new FingerPrintAuth().execute();
      }
      else
        Toast.makeText(this, "Failure: Unable to verify user's identity", Toast.LENGTH_SHORT).show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        break;

      default:
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  private class FingerPrintAuth extends AsyncTask<Void, Void, AsyncTaskResponse> {
    private String responseText = null;
    private String Error = null;
    /**
     * The progress dialog is built when the task object is created, which happens on the main
     * thread in onCreate or onActivityResult.
     */
    private ProgressDialog Dialog = new ProgressDialog(FingerPrintActivity.this);

    @Override
    protected void onPreExecute() {
      Dialog.setMessage("Loading..");
      Dialog.show();
      // Outside taps cannot close the dialog; it stays up until onPostExecute dismisses it.
      Dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected AsyncTaskResponse doInBackground(Void... params) {
      AsyncTaskResponse atr = null;
      try {
        atr = new AsyncTaskResponse();
        // A new client with multipart support is built for each run and closed once the body has
        // been read.
        Client client = ClientBuilder.newBuilder().register(MultiPartFeature.class).build();

        String serviceUrl =
                getString(R.string.PROTOCOL).concat("://")
                .concat(getString(R.string.HOSTNAME))
                .concat("/")
                .concat(getString(R.string.WSNAME))
                .concat("/rest/FitnessLogin/verifyFingerprintNewv2");

        Base64 base64 = new Base64();
        final String USERNAME = getString(R.string.WEBSERVICE_AUTH_USERNAME);
        final String PASSWORD = getString(R.string.WEBSERVICE_AUTH_PASSWORD);

        WebTarget webTarget = client.target(serviceUrl);

        Gson gson = new Gson();
        LoginAuthModel authModel = new LoginAuthModel();
        authModel.setEmailid(email);
        authModel.setToken(token);
        authModel.setMobileNo(mobile);
        authModel.setAppType(appType);
        authModel.setAppVersion(appVersion);
        authModel.setFirebase(firebaseToken);
        // The serialized LoginAuthModel becomes the single JSON part of the multipart form posted
        // below.
        String json = gson.toJson(authModel);

        FormDataMultiPart multiPart = new FormDataMultiPart();
        multiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);
        multiPart.bodyPart(json, MediaType.APPLICATION_JSON_TYPE);
        // The header is "Basic " plus Base64 of "user:password"; for example, user u and password
        // p give "Basic dTpw".
        final String basicAuthen = "Basic " + new String(base64.encode((USERNAME + ":" + PASSWORD).getBytes()));
        Response clientResponse =
            webTarget.request().header("Authorization", basicAuthen)
                .post(Entity.entity(multiPart, "multipart/form-data"));

        // The body is kept in the task's field because onPostExecute parses it from there, not
        // from the returned AsyncTaskResponse.
        responseText = clientResponse.readEntity(String.class);
        client.close();

        // Only 200 counts as success; 400 also sets the bad-request flag, and any other status
        // leaves that flag as it was.
        if (clientResponse.getStatus() == 200) {
          atr.setResponseStatusOK(true);
          atr.setBadRequest(false);
        }else if (clientResponse.getStatus() == 400){
          atr.setBadRequest(true);
          atr.setResponseStatusOK(false);
        }else {
          atr.setResponseStatusOK(false);
        }

        atr.setResponseString(responseText);
        atr.setError(null);
      } catch (Exception e) {
        // Any failure in building, sending or reading ends up here; responseText stays null if the
        // failure came before the body was read.
        atr.setError(e);
      }
      return atr;
    }

    @Override
    protected void onPostExecute(AsyncTaskResponse result) {
      Dialog.dismiss();

      Gson gson = new Gson();
      PreferenceResponse response = Utility.fromJson(gson, responseText, PreferenceResponse.class);
      // Every non-OK result, 400 included, shows the server's status text (or, without one, the
      // request's error) in a dialog whose only button logs the user out.
      if (!result.isResponseStatusOK()) {
        showLogoutDialog(response != null ? response.getStatus() : result.getErrorText(),"Error");
      } else {
        // The stored token is replaced with the server's new one, so the next verification sends
        // that value.
        SharedPreference.setStringPreference(FingerPrintActivity.this, getResources().getString(R.string.token), response.getToken());
        SharedPreference.setStringPreference(FingerPrintActivity.this, getResources().getString(R.string.hp), response.getHeartPoint());
        SharedPreference.setStringPreference(FingerPrintActivity.this, getResources().getString(R.string.cal), response.getCalorie());
        SharedPreference.setStringPreference(FingerPrintActivity.this, getResources().getString(R.string.dist), response.getDistance());
        SharedPreference.setStringPreference(FingerPrintActivity.this, getResources().getString(R.string.mm), response.getMoveMinute());

        // setFlags replaces any earlier flags, and addFlags then adds the task flags; clearing the
        // task also removes this activity.
        Intent homeIntent =  new Intent(FingerPrintActivity.this, HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Clearing the task takes effect only together with FLAG_ACTIVITY_NEW_TASK.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(homeIntent);
      }
    }
  }

  /**
   * Same layout as the logout dialog, but OK finishes this activity and then ends the whole
   * process.
   */
  private void showDialog(final String serverResponse, String title) {
    AlertDialog.Builder builder = new AlertDialog.Builder(FingerPrintActivity.this);
    builder
        .setMessage(serverResponse)
        .setCancelable(false)
        .setPositiveButton(
            "OK",
            new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {

                finish();
                System.exit(0);
              }
            });
    AlertDialog alert = builder.create();
    alert.setTitle(title);
    alert.setIcon(android.R.drawable.ic_dialog_alert);
    alert.show();
  }


  /**
   * OK clears STATUSGEO and sets LOGINSTATUS to "NO", which FitnessActivity checks against "YES".
   * It then opens LoginActivity and finishes every activity below this one in the task.
   */
  private void showLogoutDialog(final String serverResponse, String title) {
    AlertDialog.Builder builder = new AlertDialog.Builder(FingerPrintActivity.this);
    builder
        .setMessage(serverResponse)
        .setCancelable(false)
        .setPositiveButton(
            "OK",
            new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
                SharedPreference.clearSinglePreference(FingerPrintActivity.this, "STATUSGEO");
                SharedPreference.setStringPreference(FingerPrintActivity.this, "LOGINSTATUS", "NO");
                Intent loginAct = new Intent(FingerPrintActivity.this, LoginActivity.class);
                startActivity(loginAct);
                FingerPrintActivity.this.finishAffinity();
              }
            });
    AlertDialog alert = builder.create();
    alert.setTitle(title);
    alert.setIcon(android.R.drawable.ic_dialog_alert);
    alert.show();
  }

  /**
   * finishAffinity also finishes the activities beneath this one, so Back leaves the app instead
   * of returning to an earlier screen.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    FingerPrintActivity.this.finishAffinity();
  }
}
