/*
 * Shows a full-screen intro and, on Continue, passes the email_db and mobile extras it was started
 * with on to GmailAuthActivity under the same keys.
 */
package com.quateto.fitnessprod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class GoogleFitIntroActivity extends AppCompatActivity {

    Button btnContinue;
    private String email;
    private String mobile_no;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_google_fit_into);

        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        btnContinue = findViewById(R.id.btnContinue);

        intent = getIntent();
        email = intent.getStringExtra("email_db");
        mobile_no = intent.getStringExtra("mobile");

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The extras are read again from the same starting intent, so they equal the
                // values read in onCreate; a missing extra is forwarded as null.
                email = intent.getStringExtra("email_db");
                mobile_no = intent.getStringExtra("mobile");

                Intent intent1 = new Intent(GoogleFitIntroActivity.this,GmailAuthActivity.class);
                intent1.putExtra("email_db",email);
                intent1.putExtra("mobile",mobile_no);
                startActivity(intent1);

            }
        });

    }
}
