/*
 * Shows a screen with four checkboxes (heart points, calories, distance, move minutes), restores
 * their state from stored preferences, and on submit saves the choices locally and posts them to a
 * REST service. onCreate wires the views, drawer and bottom navigation, and loads the token,
 * email, encrypted employee number and pmeStatus from SharedPreference. onResume then uses stored
 * flags to show or hide menu entries. The submit handler fills the hp, calorie, distance and
 * movemin fields, and the SavePrefernces background task reads them to build its JSON payload. On
 * success the task opens HomeActivity; on failure it shows a dialog whose OK button finishes this
 * activity and the ones below it in the task.
 */
package com.quateto.fitnessprod;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.quateto.fitnessprod.model.PreferenceResponse;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

public class PreferenceActivity extends AppCompatActivity {

    CheckBox chkHp, chkCalorie, chkDistance,chkMovMin;
    Button btn;
    /**
     * Y/N flags, one per metric. They stay empty until the submit handler sets them, and
     * SavePrefernces reads them on its background thread, so all four must be assigned before the
     * task is started.
     */
    private String hp ="";
    private String calorie="";
    private String distance="" ;
    private String email;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Loaded in onCreate and read again on every submit, so the payload carries whatever is stored
     * at the moment of the click.
     */
    private String token;
    private String movemin = "";
    private String encryEmpNo;
    private Toolbar toolbar;
    private TextView tv_version;
    private TextView header_userName;
    private TextView header_locationName;
    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout;
    private Menu nav_Menu ;
    private Menu bottom_menu;
    /**
     * Read only once, in onCreate. onResume depends on it being set already, and a change stored
     * later is not seen until the activity is created again.
     */
    private  String pmeStatus;
    private BottomNavigationView bottomNavigationView;
    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        chkHp = findViewById(R.id.chkHp);
        chkCalorie = findViewById(R.id.chkCalorie);
        chkDistance= findViewById(R.id.chkDistance);
        chkMovMin = findViewById(R.id.chkMovMin);
        btn = findViewById(R.id.btnPrefSubmit);
        
        //navigation code 
        toolbar = findViewById(R.id.app_bar);
        TextView navTitle = findViewById(R.id.toolbar_title);
        bottomNavigationView = findViewById(R.id.bottomNav);
        // The tab is selected before the bottom listener is registered, so this only highlights it
        // and does not launch PreferenceActivity again.
        bottomNavigationView.setSelectedItemId(R.id.bottom_nav_preference);

        navigationView = findViewById(R.id.navview);
        drawerLayout = findViewById(R.id.drawer_layout);

        // Ties the drawer to the toolbar's navigation button. syncState makes the icon match the
        // drawer's current open or closed state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.nav_open,R.string.nav_close);

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();


        // The drawer header holds the user name and version labels. Index 0 is the first header
        // view.
        View headerView =  navigationView.getHeaderView(0);
        header_userName = headerView.findViewById(R.id.header_title);
        tv_version = headerView.findViewById(R.id.tv_version);
        header_userName.setText(SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.username) ));

        String versionName= SharedPreference.getStringPreference(PreferenceActivity.this,"versionName");
        // The stored version name is shown with a "V" prefix.
        tv_version.setText("V"+versionName);
        navTitle.setText(getResources().getString(R.string.prefernce_screen));

        token = SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.token));
        pmeStatus = SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.pmeStatus));
        encryEmpNo =  SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.encryptEmpNo));
        email = SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.userEmail));
        // The support action bar is hidden because the layout's own toolbar and title are used
        // instead.
        if(getSupportActionBar()!= null)
        {
            getSupportActionBar().hide();
        }
       

       // Each metric is restored from its stored flag: "Y" checks the box and "N" clears it. Any
       // other stored value leaves the checkbox as the layout set it. Each pair of checks reads
       // the preference twice.
       if(SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.hp)).equalsIgnoreCase("Y")){
           chkHp.setChecked(true);
           
       }
        if(SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.hp)).equalsIgnoreCase("N")){
            chkHp.setChecked(false);
           
        }

        if(SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.cal)).equalsIgnoreCase("Y")){
            chkCalorie.setChecked(true);
            
        }
        if(SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.cal)).equalsIgnoreCase("N")){
            chkCalorie.setChecked(false);
            
        }

        if(SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.dist)).equalsIgnoreCase("Y")){

            chkDistance.setChecked(true);
           
        }

        if(SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.dist)).equalsIgnoreCase("N")){
            chkDistance.setChecked(false);
           
        }
        if(SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.mm)).equalsIgnoreCase("Y")){
            chkMovMin.setChecked(true);
           
        }

        if(SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.mm)).equalsIgnoreCase("N")){
            chkMovMin.setChecked(false);
           
        }
        // Drawer items each start their screen and then close the drawer. nav_logout goes through
        // the confirmation dialog instead.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()){
                    case R.id.nav_home:
                        Intent intent = new Intent(PreferenceActivity.this,HomeActivity.class);
                        startActivity(intent);
                        drawerLayout.closeDrawer(Gravity.START);
                        break;

                    case R.id.nav_logout:
                        PreferenceActivity.this.logoutDialog();
                        drawerLayout.closeDrawer(Gravity.START);
                        break;
                    case R.id.nav_pmeData:
                        Intent intent3 = new Intent(PreferenceActivity.this,PmeWebViewActivity.class);
                        intent3.putExtra("encryptEmpNo",encryEmpNo);
                        startActivity(intent3);
                        drawerLayout.closeDrawer(Gravity.START);
                        break;

                    // Starts a fresh instance of this same activity on top of the current one.
                    case R.id.nav_setPreference:

                        Intent intent4 = new Intent(PreferenceActivity.this,PreferenceActivity.class);
                        startActivity(intent4);
                        drawerLayout.closeDrawer(Gravity.START);
                        break;

                    case R.id.nav_leaderBoard:

                        Intent intent5 = new Intent(PreferenceActivity.this,LeaderBoardActivity.class);
                        startActivity(intent5);
                        drawerLayout.closeDrawer(Gravity.START);
                        break;

                    case R.id.nav_goal:
                        Intent intent6 = new Intent(PreferenceActivity.this,GoalActivity.class);
                        startActivity(intent6);
                        drawerLayout.closeDrawer(Gravity.START);
                        break;

                }
                // Returns true for every id, unmatched ones included, so the tapped drawer item is
                // shown as selected.
                return true;
            }
        });

        // Bottom-tab taps start the target screen. overridePendingTransition(0,0) drops the
        // transition animation so switching tabs looks instant.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()){
                case R.id.bottom_nav_home:

                    startActivity(new Intent(PreferenceActivity.this,HomeActivity.class));
                    overridePendingTransition(0,0);
                    return true;

                case R.id.bottom_nav_preference:
                    startActivity(new Intent(PreferenceActivity.this,PreferenceActivity.class));
                    overridePendingTransition(0,0);
                    return true;

                case R.id.bottom_nav_pme:
                    Intent intent = new Intent(PreferenceActivity.this,PmeWebViewActivity.class);
                    intent.putExtra("encryptEmpNo",encryEmpNo);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    return true;

                case R.id.bottom_nav_goal:
                    startActivity(new Intent(PreferenceActivity.this,GoalActivity.class));
                    overridePendingTransition(0,0);
                    return true;
                // Ids not handled above return false, so that tab is not marked selected.
                default:
                    return false;

            }

        }
    });

        //End -- navigation code
       btn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               // Written on every submit, before the checkboxes are read, whatever the outcome of
               // the server save.
               SharedPreference.setStringPreference(PreferenceActivity.this,"PREFERENCE","preference");

               email = SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.userEmail));
               token = SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.token));
               // Each checkbox is turned into "Y" or "N" and stored in two places: the field read
               // by the task, and the local preference under the resource key. The local write
               // happens before the request, so the stored flags follow the checkboxes even when
               // the server save fails.
               if(chkHp.isChecked())
               {
                   hp ="Y";
                   SharedPreference.setStringPreference(PreferenceActivity.this,getResources().getString(R.string.hp),"Y");
                   
                
               }
               else
               {
                   hp="N";
                   SharedPreference.setStringPreference(PreferenceActivity.this,getResources().getString(R.string.hp),"N");
               }
               if(chkCalorie.isChecked())
               {
                   calorie ="Y";
                   SharedPreference.setStringPreference(PreferenceActivity.this,getResources().getString(R.string.cal),"Y");
                   
               }
               else
               {

                   calorie="N";
                   SharedPreference.setStringPreference(PreferenceActivity.this,getResources().getString(R.string.cal),"N");
               }

               if(chkDistance.isChecked())
               {

                   distance ="Y";
                   SharedPreference.setStringPreference(PreferenceActivity.this,getResources().getString(R.string.dist),"Y");
               }
               else
               {
                   distance = "N";
                   SharedPreference.setStringPreference(PreferenceActivity.this,getResources().getString(R.string.dist),"N");
               }
                if (chkMovMin.isChecked()){
                   movemin = "Y";
                    SharedPreference.setStringPreference(PreferenceActivity.this,getResources().getString(R.string.mm),"Y");
                    
                }else {
                    movemin = "N";
                    SharedPreference.setStringPreference(PreferenceActivity.this,getResources().getString(R.string.mm),"N");
                }


               // A new task is created on each click because an AsyncTask instance can be executed
               // only once.
               new SavePrefernces().execute();
           }
       });
    }

    /**
     * Asks for confirmation before logging out. Cancel only dismisses the dialog.
     */
    private void logoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.logout_alert))
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        // Marks the session as logged out, then opens the login screen.
                        SharedPreference.setStringPreference(PreferenceActivity.this,"LOGINSTATUS","NO");
                        Intent intent = new Intent(PreferenceActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // finishAffinity removes this activity and those below it in the task, so
                        // Back from the login screen cannot return to them. The toast uses the
                        // application context because the activity is finishing.
                        finishAffinity();
                        Toast.makeText(getApplicationContext(),"Logged out successfully",Toast.LENGTH_SHORT).show();

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle("Alert!");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();

    }

    /**
     * The home/up button opens the drawer. Other ids fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Not cancelable, so the only way out is OK, which calls finishAffinity and closes this and
     * the underlying activities.
     */
    private void showDialog(String msg, String title)
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        finishAffinity();
                    }
                });
        final androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * Runs the preference save off the UI thread. onPreExecute shows a progress dialog,
     * doInBackground performs the HTTP POST and records its outcome in an AsyncTaskResponse, and
     * onPostExecute dismisses the dialog and either navigates home or shows an error.
     */
    private class SavePrefernces extends AsyncTask<Void,Void, AsyncTaskResponse> {



        /**
         * Written on the background thread and read in onPostExecute. It stays null if an
         * exception occurs before the body is read.
         */
        private String responseText = null;
        private String Error = null;
        /**
         * Created when the task is constructed, which happens in the click handler on the UI
         * thread, using the activity as context.
         */
        private ProgressDialog Dialog = new ProgressDialog(PreferenceActivity.this);

        protected void onPreExecute() {
            Dialog.setMessage("Loading..");
            Dialog.show();
            // Touching outside the dialog cannot dismiss it while the request runs.
            Dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
           AsyncTaskResponse response = null;
            try{
                response = new AsyncTaskResponse();
                // MultiPartFeature is registered so the client can write the FormDataMultiPart
                // entity posted below.
                Client client = ClientBuilder.newBuilder().register(MultiPartFeature.class).build();
                StringBuilder accessURL = new StringBuilder();
                accessURL.append(getString(R.string.PROTOCOL)).append("://")
                        .append(getString(R.string.HOSTNAME)).append("/").append(getString(R.string.WSNAME))
                        .append("/rest/UserFitnessService/userPreference");

                Base64 base64 = new Base64();
                String username = getString(R.string.WEBSERVICE_AUTH_USERNAME);
                String password = getString(R.string.WEBSERVICE_AUTH_PASSWORD);
                WebTarget target = client.target(accessURL.toString());

                Gson gson = new Gson();
                PreferenceResponse preferenceResponse = new PreferenceResponse();
                preferenceResponse.setEmailid(email);
                preferenceResponse.setToken(token);
                preferenceResponse.setHeartPoint(hp);
                preferenceResponse.setCalorie(calorie);
                preferenceResponse.setDistance(distance);
                preferenceResponse.setMoveMinute(movemin);

                // Gson turns the email, token and four Y/N flags into a JSON string. The flags are
                // the values set by the click handler just before execute.
                String data = gson.toJson(preferenceResponse);

                FormDataMultiPart formDataMultiPart = new FormDataMultiPart();
                formDataMultiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);
                // The whole payload goes as a single JSON body part inside a multipart/form-data
                // request.
                formDataMultiPart.bodyPart(data, MediaType.APPLICATION_JSON_TYPE);

                StringBuilder sbUsernameCredentials = new StringBuilder();
                sbUsernameCredentials.append(username).append(":")
                        .append(password);
                // Builds an HTTP Basic Authorization value: "username:password" is Base64-encoded
                // after getBytes(), which uses the platform default charset, and prefixed with
                // "Basic ".
                String authHeaderValue = "Basic "+new String(base64.encode(sbUsernameCredentials.toString().getBytes()));
                Response webServResponse = target.request().header("Authorization",authHeaderValue).post(Entity.entity(formDataMultiPart,"multipart/form-data"));

                // The body is read before the client is closed, because it cannot be read once the
                // client has been closed.
                responseText = webServResponse.readEntity(String.class);
                client.close();
                // Status mapping: 200 sets OK and clears badRequest, and 400 sets badRequest and
                // clears OK. Any other code, such as 500, only clears OK and leaves badRequest as
                // it was.
                if(webServResponse.getStatus()==200)
                {
                    response.setResponseStatusOK(true);
                    response.setBadRequest(false);
                }
                else if(webServResponse.getStatus()== 400){
                    response.setBadRequest(true);
                    response.setResponseStatusOK(false);
                }
                else
                    response.setResponseStatusOK(false);

                response.setResponseString(responseText);
                response.setError(null);
            }catch (final Exception e){
                // On any exception only the error is recorded. The status flags and response
                // string are not set on this path.
                response.setError(e);
            }
            return response;
        }
        protected void onPostExecute(AsyncTaskResponse asyncTaskResponse)
        {
            // The progress dialog is dismissed first, on both outcomes.
            Dialog.dismiss();

            Gson gson = new Gson();

            // Parsed before branching, but used only on failure, where the body's status text
            // becomes the message. It is null for a null or non-JSON body.
            PreferenceResponse preferenceResponse = Utility.fromJson(gson, responseText,PreferenceResponse.class);
            if(asyncTaskResponse.isResponseStatusOK())
            {
                Intent intent = new Intent(PreferenceActivity.this,HomeActivity.class);
                // On success the flags are also stored under the literal keys HP, CAL, DIST and
                // MM. This is in addition to the resource-keyed values written by the click
                // handler.
                SharedPreference.setStringPreference(PreferenceActivity.this,"HP",hp);
                SharedPreference.setStringPreference(PreferenceActivity.this,"CAL",calorie);
                SharedPreference.setStringPreference(PreferenceActivity.this,"DIST",distance);
                SharedPreference.setStringPreference(PreferenceActivity.this,"MM",movemin);
                PreferenceActivity.this.startActivity(intent);
            }
            else
            {
                // No response body (e.g. the request failed) leaves nothing to parse
                String msg = preferenceResponse != null ? preferenceResponse.getStatus() : "Unable to save preferences";
                PreferenceActivity.this.showDialog(msg,"Error");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility is re-evaluated on every resume, so returning to this screen picks up a
        // changed preference flag.
        nav_Menu = navigationView.getMenu();
        bottom_menu  = bottomNavigationView.getMenu();

        // A stored "N" hides the preference entry in both the drawer and the bottom bar. Any other
        // value shows it.
        if(SharedPreference.getStringPreference(PreferenceActivity.this,getResources().getString(R.string.preference)).equalsIgnoreCase("N")){
            nav_Menu.findItem(R.id.nav_setPreference).setVisible(false);
            bottom_menu.findItem(R.id.bottom_nav_preference).setVisible(false);
        }else{
            nav_Menu.findItem(R.id.nav_setPreference).setVisible(true);
            bottom_menu.findItem(R.id.bottom_nav_preference).setVisible(true);
        }
        // pmeStatus works the same way for the PME entries. It must be non-null here, since it is
        // set in onCreate before the first onResume.
        if(pmeStatus.equalsIgnoreCase("N")){
            nav_Menu.findItem(R.id.nav_pmeData).setVisible(false);
            bottom_menu.findItem(R.id.bottom_nav_pme).setVisible(false);
        }else {
            nav_Menu.findItem(R.id.nav_pmeData).setVisible(true);
            bottom_menu.findItem(R.id.bottom_nav_pme).setVisible(true);
        }
    }
}
