/*
 * Shows a web page whose address is built from the PROTOCOL, HOSTNAME and WSNAME strings plus the
 * pmeStatus.jsp path. The encrypted employee number from the launching intent goes in as the
 * encEmpNo query parameter. JavaScript is enabled, and the web view is made visible once a page
 * has finished loading.
 */
package com.quateto.fitnessprod;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the web service's PME page for the employee number passed in the "encryptEmpNo" extra.
 */
public class PmeWebViewActivity extends AppCompatActivity {

    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pme_web_view);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.pme_screen));

        String encryptEmpNo = getIntent().getStringExtra("encryptEmpNo");
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The view is made visible here, when a page finishes loading, rather than when
                // the activity is created.
                view.setVisibility(View.VISIBLE);
            }
        });

        // Uri.encode percent-escapes the number so that characters such as '+' or '=' in it do not
        // break the query; for example, '+' is sent as %2B.
        url = getString(R.string.PROTOCOL) + "://" + getString(R.string.HOSTNAME) + "/" + getString(R.string.WSNAME)
                + "/HealthApp/pmeStatus.jsp?encEmpNo=" + Uri.encode(encryptEmpNo);
        webView.loadUrl(url);
    }
}
