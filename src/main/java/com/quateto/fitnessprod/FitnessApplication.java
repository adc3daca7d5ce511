/*
 * Sets up process-wide state at app start: it plants a file-based Timber tree and keeps the
 * application's Resources in a static field. It also installs a default uncaught-exception
 * handler, which writes device details and the stack trace through a FileLoggingTree before
 * passing the crash on. A static flag, changed by activityResumed and activityPaused, can be read
 * with isActivityVisible.
 */
package com.quateto.fitnessprod;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import timber.log.Timber;

public class FitnessApplication extends Application {

    public static Resources resources;

    @Override
    public void onCreate() {
        super.onCreate();
            Timber.plant(new FileLoggingTree(getApplicationContext()));
        //Exception Handler
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // This replaces the default handler for threads that have none of their own. After
                // the crash is logged, the previous default handler ends the process as before.
                handleUncaughtException(thread, e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                }
            }
        });

        // The static field is set only after super.onCreate, so it is null until the application's
        // onCreate has run.
        resources = getResources();
    }

    public void handleUncaughtException (Thread thread, Throwable e) {
        String errorStackTrace = Log.getStackTraceString(e);
        // getMessage can return null, in which case the text "null" is written into the report.
        String errorMessage = e.getMessage();

        StringBuffer strBufferErrorMsg = new StringBuffer();
        // The device fields are appended back to back with no separators between them, and only
        // the error part contains line breaks.
        strBufferErrorMsg
                .append("Brand: ").append(Build.BRAND)
                .append("Device: ").append(Build.DEVICE)
                .append("Model: ").append(Build.MODEL)
                .append("Id: ").append(Build.ID)
                .append("Product: ").append(Build.PRODUCT)
                .append("Release: ").append(Build.VERSION.RELEASE)
                .append("Incremental: ").append(Build.VERSION.INCREMENTAL)
                .append("Error Message : " + errorMessage + "\n StackTrace : " + errorStackTrace);
        // A new FileLoggingTree is built here and its log method is called directly, without going
        // through Timber.
        FileLoggingTree fileLoggingTree = new FileLoggingTree(this);
        fileLoggingTree.log(1, "Error", strBufferErrorMsg.toString(), e);
    }

    /**
     * One flag serves all activities and starts false, so it reflects whichever resume or pause
     * call happened last.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
