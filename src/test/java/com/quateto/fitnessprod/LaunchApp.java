/*
 * Starts the app from SplashActivity, builds whichever activity the splash started using that
 * intent, and prints the opened screen's simple class name.
 */
package com.quateto.fitnessprod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command. It starts the app from its launcher in Robolectric and
 * prints which screen opened.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() {
        Activity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's started intent is reused unchanged, so the next screen gets the same extras
        // the splash set.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(screenClass(next), next).setup().get();
        System.out.println("Opened: " + screen.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> screenClass(Intent intent) {
        try {
            // The target class is resolved from the intent's component name. The unchecked cast
            // assumes it is an Activity, as any started screen must be.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so a missing class fails the run with the original cause
            // attached.
            throw new IllegalStateException(e);
        }
    }
}
