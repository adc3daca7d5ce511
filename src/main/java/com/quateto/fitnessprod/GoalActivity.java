/*
 * Shows and edits the user's daily step goal and heart-point goal, starting from stored
 * preferences, and posts both to the fitness web service on submit. The plus and minus buttons
 * re-read the field on each click. They move the step goal in 500s between 500 and 100000 and the
 * heart goal in 5s between 5 and 200, switching the opposite button back on as they go. Submit
 * saves both values, copies them with the stored email and token into fields, and starts
 * UpdateGoal, whose background step reads those fields, so they must be set before execute(). A
 * drawer and a bottom bar open other screens, and onResume shows or hides menu entries and the
 * heart row from stored flags.
 */
package com.quateto.fitnessprod;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.quateto.fitnessprod.model.PreferenceResponse;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

public class GoalActivity extends AppCompatActivity {

    EditText etStepGoal, etHeartGoal;
    Button btnSubmit;
    ImageView ivStepPlus, ivStepMinus, ivHeartPlus, ivHeartMinus;
    int mInteger = 0;
    private LinearLayout llHeartPt;
    /**
     * Field texts captured at submit; UpdateGoal sends these, so they hold the values from the
     * last submit, not the live field text.
     */
    private String goal;
    private String heartGoal;
    /**
     * Goal read from the field on each plus or minus click, and the moved value written back (500
     * per step for steps, 5 for heart points).
     */
    private int stepGoal, stepGoalCount;
    private int heartGoals, heartGoalCount;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle actionBarDrawerToggle;
    private TextView header_userName, header_locationName, tv_version;
    private Toolbar toolbar;
    /**
     * Read from preferences on each submit just before UpdateGoal runs; both go into the request
     * body.
     */
    private String email;
    private Menu nav_Menu;
    private Menu bottom_menu;
    private BottomNavigationView bottomNavigationView;
    /**
     * Read once in onCreate: onResume decides PME menu visibility from pmeStatus, and encryEmpNo
     * is passed to the PME screen under the encryptEmpNo key.
     */
    private String pmeStatus, encryEmpNo;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goal);

        etStepGoal = findViewById(R.id.etStepGoal);
        etHeartGoal = findViewById(R.id.etHeartGoal);
        btnSubmit = findViewById(R.id.btnsubmit);
        ivStepPlus = findViewById(R.id.ivStepPlus);
        ivStepMinus = findViewById(R.id.ivStepMinus);
        ivHeartPlus = findViewById(R.id.ivHeartPlus);
        ivHeartMinus = findViewById(R.id.ivHeartMinus);
        llHeartPt = findViewById(R.id.llHeartPt);
        bottomNavigationView = findViewById(R.id.bottomNav);
        // Selecting the goal tab here, before the bottom bar's listener is attached further down,
        // only marks it; with the listener already set, the selection would be passed to it and
        // start GoalActivity again.
        bottomNavigationView.setSelectedItemId(R.id.bottom_nav_goal);
        toolbar = findViewById(R.id.app_bar);
        navigationView = findViewById(R.id.navview);
        drawerLayout = findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's navigation icon to the drawer, and syncState makes the
        // icon match the drawer's current open or closed state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,toolbar,
                R.string.nav_open, R.string.nav_close);

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        View headerView =  navigationView.getHeaderView(0);
        header_userName = headerView.findViewById(R.id.header_title);

        tv_version=headerView.findViewById(R.id.tv_version);
        TextView toolbarTitle=findViewById(R.id.toolbar_title);
        String versionName = SharedPreference.getStringPreference(this,"versionName");
        tv_version.setText("V"+versionName);

        pmeStatus = SharedPreference.getStringPreference(GoalActivity.this, getResources().getString(R.string.pmeStatus));
        encryEmpNo = SharedPreference.getStringPreference(GoalActivity.this,getResources().getString(R.string.encryptEmpNo));


        header_userName.setText(SharedPreference.getStringPreference(GoalActivity.this,getResources().getString(R.string.username)));

        toolbarTitle.setText(getResources().getString(R.string.goal_screen));

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // A stored preference flag of "N" in any case hides the heart-point row; onResume checks
        // it again and, when it is not "N", also applies the separate hp flag.
        if (SharedPreference.getStringPreference(this,getResources().getString(R.string.preference)).equalsIgnoreCase("N")){

            llHeartPt.setVisibility(View.GONE);

        }
        else {

            llHeartPt.setVisibility(View.VISIBLE);
        }


        // Parses the text the layout gives the step field before the stored goals below replace
        // it; the click handlers re-read the field, so this value is replaced on the first step
        // click.
        stepGoal = Integer.parseInt(etStepGoal.getText().toString());
        // Both fields start from the goals last saved on submit.
        etStepGoal.setText(""+SharedPreference.getStringPreference(this,getResources().getString(R.string.stepGoal)));
        etHeartGoal.setText(""+SharedPreference.getStringPreference(this,getResources().getString(R.string.heartGoal)));

        // Each drawer entry opens its screen and closes the drawer; this activity is not finished,
        // so it stays below the opened screen.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.nav_home:

                        Intent intent = new Intent(GoalActivity.this, HomeActivity.class);
                        startActivity(intent);
                        drawerLayout.closeDrawer(GravityCompat.START);

                        break;

                    case R.id.nav_goal:

                        Intent intent1 = new Intent(GoalActivity.this, GoalActivity.class);
                        startActivity(intent1);
                        drawerLayout.closeDrawer(GravityCompat.START);

                        break;

                    case R.id.nav_setPreference:

                        Intent intent2 = new Intent(GoalActivity.this, PreferenceActivity.class);
                        startActivity(intent2);
                        drawerLayout.closeDrawer(GravityCompat.START);

                        break;

                    case R.id.nav_leaderBoard:

                        Intent intent3 = new Intent(GoalActivity.this, LeaderBoardActivity.class);
                        startActivity(intent3);
                        drawerLayout.closeDrawer(GravityCompat.START);

                        break;

                    case R.id.nav_logout:
                        // Logout only shows a confirmation here; the drawer closes right away
                        // whether or not the user confirms.
                        logoutDialog();
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;

                    case R.id.nav_pmeData:
                        Intent intent4 = new Intent(GoalActivity.this, PmeWebViewActivity.class);
                        intent4.putExtra("encryptEmpNo",encryEmpNo);
                        startActivity(intent4);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;
                }

                // Returning true for every item, unmatched ones included, marks the tapped entry
                // as selected.
                return true;
            }
        });

        // Tab switches call overridePendingTransition(0, 0) so the new screen appears without an
        // animation; returning false for an unknown id leaves the selection unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.bottom_nav_home:

                        startActivity(new Intent(GoalActivity.this, HomeActivity.class));
                        GoalActivity.this.overridePendingTransition(0, 0);
                        return true;

                    case R.id.bottom_nav_goal:
                        startActivity(new Intent(GoalActivity.this, GoalActivity.class));
                        GoalActivity.this.overridePendingTransition(0, 0);
                        return true;

                    case R.id.bottom_nav_pme:

                        startActivity(new Intent(GoalActivity.this, PmeWebViewActivity.class).putExtra("encryptEmpNo",encryEmpNo));
                        GoalActivity.this.overridePendingTransition(0, 0);
                        return true;


                    case R.id.bottom_nav_preference:
                        startActivity(new Intent(GoalActivity.this, PreferenceActivity.class));
                        GoalActivity.this.overridePendingTransition(0, 0);
                        return true;

                }
                return false;
            }
        });

        ivStepPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The field is read on every click, so a typed value becomes the base. A value not
                // on a 500 boundary keeps its offset, so 1234 becomes 1734. Stepping up turns the
                // minus button back on, and stepping down the plus button.
                stepGoal = goalIn(etStepGoal);


                // At exactly 100000 the click only disables plus, so the limit is reached on one
                // click and the button turns off on the next: 99500 becomes 100000, then the
                // following click disables it. A typed value above 100000 matches neither branch
                // and the click does nothing.
                if(stepGoal == 100000){
                    ivStepPlus.setEnabled(false);
                }else if(stepGoal < 100000){

                    stepGoalCount = stepGoal + 500;
                    etStepGoal.setText("" + stepGoalCount);
                    ivStepMinus.setEnabled(true);
                }
            }
        });

        ivStepMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stepGoal = goalIn(etStepGoal);

                // Mirror of plus with a floor of 500: 1000 becomes 500 and the next click disables
                // minus. A typed value below 500, or an empty field read as 0, changes nothing.
                if(stepGoal == 500){
                    ivStepMinus.setEnabled(false);
                }
                else if(stepGoal > 500){

                    stepGoalCount = stepGoal - 500;
                    etStepGoal.setText("" + stepGoalCount);
                    ivStepPlus.setEnabled(true);
                }
            }
        });

        ivHeartPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                heartGoals = goalIn(etHeartGoal);


                // At 200 plus is disabled and tinted with the accent color; only the minus branch
                // below clears that tint. For example 195 becomes 200, and the next click disables
                // and tints.
                if(heartGoals == 200){
                    ivHeartPlus.setEnabled(false);

                    ivHeartPlus.setColorFilter(ivHeartPlus.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

                }else if(heartGoals < 200){

                    heartGoalCount = heartGoals + 5;
                    etHeartGoal.setText("" + heartGoalCount);
                    ivHeartMinus.setEnabled(true);
                }
            }
        });

        ivHeartMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                heartGoals = goalIn(etHeartGoal);

                // At 5 minus is disabled. Above 5 it re-enables plus and removes its tint before
                // stepping down, so 200 becomes 195 with plus usable again. Values below 5,
                // including an empty field read as 0, are left as they are.
                if(heartGoals == 5){
                    ivHeartMinus.setEnabled(false);
                }
                else if(heartGoals > 5){

                    ivHeartPlus.setEnabled(true);
                    ivHeartPlus.clearColorFilter();
                    heartGoalCount = heartGoals - 5;
                    etHeartGoal.setText("" + heartGoalCount);

                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only emptiness is checked here, not the ranges the buttons keep, so a typed 123
                // is saved and sent as it is.
                goal = etStepGoal.getText().toString();
                heartGoal = etHeartGoal.getText().toString();

                if(goal.isEmpty() || goal.equals(""))
                {
                    Toast.makeText(GoalActivity.this, "Please enter Step goal", Toast.LENGTH_SHORT).show();
                }
                else if (heartGoal.isEmpty() || heartGoal.equals(""))
                {
                    Toast.makeText(GoalActivity.this, "Please enter heart goal", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    etStepGoal.setText(""+goal);
                    etHeartGoal.setText(""+heartGoal);
                    // Goals are stored before the request, so the saved values change even if the
                    // server later reports an error.
                    SharedPreference.setStringPreference(GoalActivity.this,getResources().getString(R.string.stepGoal),goal);
                    SharedPreference.setStringPreference(GoalActivity.this,getResources().getString(R.string.heartGoal),heartGoal);
                    // Email and token are read fresh on each submit rather than once in onCreate.
                    email = SharedPreference.getStringPreference(GoalActivity.this,getResources().getString(R.string.userEmail));
                    token =SharedPreference.getStringPreference(GoalActivity.this,getResources().getString(R.string.token));
                    new UpdateGoal().execute();

                }
            }
        });
    }

    /**
     * The goal typed in the field. An empty field counts as 0, so plus starts from the lowest
     * goal.
     */
    private int goalIn(EditText field) {
        String text = field.getText().toString();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    /**
     * Asks for confirmation. On OK it sets LOGINSTATUS to NO, opens the login screen, and
     * finishAffinity closes this activity and those below it with the same affinity, so back does
     * not return into them. Cancel only dismisses the dialog.
     */
    private void logoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.logout_alert)).setCancelable(true).
                setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SharedPreference.setStringPreference(GoalActivity.this, "LOGINSTATUS", "NO");
                        Intent intent = new Intent(GoalActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finishAffinity();
                        Toast.makeText(getApplicationContext(), "Logged out successfully", Toast.LENGTH_SHORT).show();

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert!");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * Non-cancelable dialog used for failed updates: its only button calls finishAffinity, so
     * acknowledging an error closes this activity and those beneath it with the same affinity
     * rather than returning to the form.
     */
    private void showDialog(String status , String title) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(status).setCancelable(false).
                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishAffinity();

                    }
                });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * The home item just finishes this screen; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);


    }

    /**
     * Menu visibility is recomputed on every resume from the stored preference and hp flags, so
     * changes made on other screens apply when the user comes back; pmeStatus, though, keeps the
     * value read in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        nav_Menu = navigationView.getMenu();
        bottom_menu = bottomNavigationView.getMenu();

        if (SharedPreference.getStringPreference(this,getResources().getString(R.string.preference)).equalsIgnoreCase("N")) {

            nav_Menu.findItem(R.id.nav_setPreference).setVisible(false);
            bottom_menu.findItem(R.id.bottom_nav_preference).setVisible(false);
        }
        else {

            nav_Menu.findItem(R.id.nav_setPreference).setVisible(true);
            bottom_menu.findItem(R.id.bottom_nav_preference).setVisible(true);
            // The hp flag is consulted only when the preference flag is not "N"; otherwise the
            // heart row keeps the hidden state onCreate gave it.
            if (SharedPreference.getStringPreference(this,getResources().getString(R.string.hp)).equalsIgnoreCase("N"))
            {
                llHeartPt.setVisibility(View.GONE);
            }
            else
            {
                llHeartPt.setVisibility(View.VISIBLE);
            }

        }

        if (pmeStatus.equalsIgnoreCase("N")) {
            nav_Menu.findItem(R.id.nav_pmeData).setVisible(false);
            bottom_menu.findItem(R.id.bottom_nav_pme).setVisible(false);
        }
        else {
            nav_Menu.findItem(R.id.nav_pmeData).setVisible(true);
            bottom_menu.findItem(R.id.bottom_nav_pme).setVisible(true);
        }

    }

    /**
     * Posts the goals to the updateGoal endpoint off the main thread, with a progress dialog shown
     * from onPreExecute until onPostExecute dismisses it.
     */
    private class UpdateGoal extends AsyncTask<Void, Void, AsyncTaskResponse> {

        /**
         * Raw response body, kept as a field so onPostExecute can parse it; it stays null when the
         * request fails before a body is read.
         */
        private String responseText = null;

        private String Error = null;

        private ProgressDialog Dialog = new ProgressDialog(GoalActivity.this);

        @Override
        protected void onPreExecute() {

            Dialog.setMessage("Loading..");

            Dialog.show();
            Dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {

            AsyncTaskResponse asyncTaskResponse = null;

            Client client = null;
            try {
                asyncTaskResponse = new AsyncTaskResponse();
                client = ClientBuilder.newBuilder().register(MultiPartFeature.class).build();
                String serviceUrl = getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/").concat(getString(R.string.WSNAME)).concat("/rest/UserFitnessService/updateGoal");

                Base64 base64 = new Base64();

                String username = getString(R.string.WEBSERVICE_AUTH_USERNAME);
                String password = getString(R.string.WEBSERVICE_AUTH_PASSWORD);

                final WebTarget webTarget = client.target(serviceUrl);

                Gson gson = new Gson();

                // The PreferenceResponse model serves as the request body: only email, token and
                // the two goals are set before Gson turns it into JSON.
                PreferenceResponse preferenceResponse= new PreferenceResponse();

                preferenceResponse.setEmailid(email);
                preferenceResponse.setToken(token);
                preferenceResponse.setStepGoal(goal);
                preferenceResponse.setHeartGoal(heartGoal);

                String object = gson.toJson(preferenceResponse);

                // The JSON goes out as a single application/json part of a multipart/form-data
                // body; MultiPartFeature, registered on the client above, lets Jersey write the
                // FormDataMultiPart.
                FormDataMultiPart multiPart = new FormDataMultiPart();
                multiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);
                multiPart.bodyPart(object, MediaType.APPLICATION_JSON_TYPE);
                // HTTP Basic credentials: Base64 of "username:password" from the string resources,
                // sent in the Authorization header.
                String authorizationBasic = "Basic " +
                        new String(base64.encode((username + ":" + password).getBytes()));

                Response response = webTarget.request().header(HttpHeaders.AUTHORIZATION, authorizationBasic).
                        post(Entity.entity(multiPart, "multipart/form-data"));

                // The body is read and the client closed before the status is checked, so the text
                // is kept whatever the outcome.
                responseText = response.readEntity(String.class);
                client.close();

                // Only 200 counts as success; 400 is also flagged as a bad request, and any other
                // status is just marked not OK.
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

            } catch (Exception Ex) {

                // Failures while building, sending or reading the request land here; the exception
                // is stored for onPostExecute, and responseText stays null if the failure came
                // before the body was read.
                asyncTaskResponse.setError(Ex);

            }

            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse result) {

            Dialog.dismiss();

            Gson gson = new Gson();
            // This parses the responseText field, not the string stored on result.
            PreferenceResponse preferenceResponse= Utility.fromJson(gson, responseText, PreferenceResponse.class);
            // no body is parsed when the request failed before a response arrived or the body is
            // not JSON; the request's error or the body is shown instead
            String status = preferenceResponse != null ? preferenceResponse.getStatus() : result.getErrorText();

            // On failure the status or error text goes to the dialog whose OK closes the activity.
            // On success the status is toasted and the home screen opens, with this one left below
            // it.
            if(!result.isResponseStatusOK())
            {
                showDialog(status,"Error");

            }else {

                Toast.makeText(GoalActivity.this, ""+status, Toast.LENGTH_SHORT).show();
                Intent intent1 = new Intent(GoalActivity.this, HomeActivity.class);
                startActivity(intent1);
            }
        }
    }
}
