package com.quateto.fitnessprod;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: a returning user (LOGINSTATUS "YES") goes to the device-credential check, anyone else
 * to the mobile login.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = "YES".equalsIgnoreCase(SharedPreference.getStringPreference(this, "LOGINSTATUS"));
        startActivity(new Intent(this, loggedIn ? FingerPrintActivity.class : LoginActivity.class));
        finish();
    }
}
