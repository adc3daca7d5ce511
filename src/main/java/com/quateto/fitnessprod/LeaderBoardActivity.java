/*
 * Shows a leaderboard web page inside a WebView, wrapped in a navigation drawer that leads to the
 * app's other screens. onCreate reads the username, email, encrypted employee number and version
 * name from SharedPreference, fills the drawer header, and then calls loadLeaderBoardData. The
 * email becomes a query parameter on the leaderboard URL. The encrypted number is forwarded to the
 * PME screen. Logging out happens only after the user confirms the dialog: it writes "NO" under
 * LOGINSTATUS and clears the task back to LoginActivity.
 */
package com.quateto.fitnessprod;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class LeaderBoardActivity extends AppCompatActivity {

    private WebView webView;
    private String url;
    private Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle actionBarDrawerToggle;
    private TextView tv_version, header_userName;
    /**
     * Read once in onCreate and used only to build the leaderboard URL's emailid parameter.
     */
    private String email;
    /**
     * Forwarded unchanged as the "encryptEmpNo" extra when the PME data item is chosen.
     */
    private String encryEmpNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.leaderBoard));

        encryEmpNo = SharedPreference.getStringPreference(LeaderBoardActivity.this, getResources().getString(R.string.encryptEmpNo));
        toolbar = findViewById(R.id.app_bar);
        navigationView = findViewById(R.id.navview);
        drawerLayout = findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's hamburger icon to the drawer, and its arrow is tinted
        // white to match the toolbar.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.nav_open, R.string.nav_close);
        actionBarDrawerToggle.getDrawerArrowDrawable().setColor(getColor(R.color.white));
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState runs after the listener is added, so the icon shows the drawer's current open
        // or closed state from the start.
        actionBarDrawerToggle.syncState();

        View headerView = navigationView.getHeaderView(0);

        header_userName = headerView.findViewById(R.id.header_title);
        tv_version = headerView.findViewById(R.id.tv_version);

        header_userName.setText(SharedPreference.getStringPreference(LeaderBoardActivity.this, getResources().getString(R.string.username)));

        webView = findViewById(R.id.webView);

        email = SharedPreference.getStringPreference(this, getResources().getString(R.string.userEmail));

        tv_version = headerView.findViewById(R.id.tv_version);
        // LoginActivity writes this key on every login button press, so the header shows the
        // version captured at the last login attempt.
        String versionName = SharedPreference.getStringPreference(this, "versionName");
        tv_version.setText("V " + versionName);

        // Called only after webView and email are assigned, because loadLeaderBoardData reads both
        // fields.
        loadLeaderBoardData();

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Every branch closes the drawer after acting, and returning true marks the tapped
                // item as handled.
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        Intent intent_home = new Intent(LeaderBoardActivity.this, HomeActivity.class);
                        startActivity(intent_home);
                        drawerLayout.closeDrawer(Gravity.START);
                        break;
                    case R.id.nav_goal:
                        Intent intent_goal = new Intent(LeaderBoardActivity.this, GoalActivity.class);
                        startActivity(intent_goal);

                        drawerLayout.closeDrawer(Gravity.START);
                        break;

                    case R.id.nav_leaderBoard:
                        // Starts a fresh copy of this screen on top of the current one, which
                        // reloads the page.
                        Intent intent_leader = new Intent(LeaderBoardActivity.this, LeaderBoardActivity.class);
                        startActivity(intent_leader);

                        drawerLayout.closeDrawer(Gravity.START);
                        break;

                    case R.id.nav_logout:
                        // Only opens the confirmation dialog; nothing is cleared unless the user
                        // taps Ok.
                        logoutDialog();
                        drawerLayout.closeDrawer(Gravity.START);
                        break;

                    case R.id.nav_pmeData:
                        Intent intent_pme = new Intent(LeaderBoardActivity.this, PmeWebViewActivity.class);
                        intent_pme.putExtra("encryptEmpNo", encryEmpNo);
                        startActivity(intent_pme);

                        drawerLayout.closeDrawer(Gravity.START);
                        break;

                    case R.id.nav_setPreference:
                        Intent prefIntent = new Intent(LeaderBoardActivity.this, PreferenceActivity.class);
                        startActivity(prefIntent);

                        drawerLayout.closeDrawer(Gravity.START);
                        break;

                }
                return true;
            }
        });

    }

    private void logoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.logout_alert)).setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The LOGINSTATUS flag is set to "NO" before leaving, so the stored state already
                // reads as logged out once the login screen appears.
                SharedPreference.setStringPreference(LeaderBoardActivity.this, "LOGINSTATUS", "NO");
                Intent i = new Intent(LeaderBoardActivity.this, LoginActivity.class);
                startActivity(i);
                // finishAffinity closes every activity in this task, so Back from the login screen
                // cannot return to a signed-in page.
                finishAffinity();
                Toast.makeText(getApplicationContext(), "Logged out successfully", Toast.LENGTH_SHORT).show();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert!");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    private void loadLeaderBoardData() {
        // JavaScript must be on for the page's scripts to run and to reach the bridge added on the
        // next line.
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is exposed to page scripts as window.Android. Only methods marked
        // @JavascriptInterface can be called.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());

        url = "https://fitness-service.example/MobileOcrWebService/HealthApp/leaderBoardTop10enc_new.jsp?emailid="+Uri.encode(email);

        webView.loadUrl(url);
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            getWindow().setTitle("Stock");
        }
    }

    /**
     * Instance handed to the WebView as the "Android" object. It keeps the context passed in at
     * construction.
     */
    public class JavaScriptInterface {
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        Context mContext;


        @JavascriptInterface
        public void showToast(String toast) {
            toast.replaceAll(" ", "%20");

        }
    }
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The WebView is made visible once each page has finished loading.
            view.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button opens the drawer from the start edge. Any other item goes to
        // the default handling.
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
