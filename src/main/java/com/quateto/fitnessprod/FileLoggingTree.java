/*
 * Sends each Timber log call to a text file named fitness_log.txt in the app's private files
 * folder. Each call writes one line with the time, priority, tag and message, then the throwable's
 * stack trace when there is one. Writes are serialised on the class lock, so lines from several
 * threads do not interleave.
 */
package com.quateto.fitnessprod;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Timber tree that appends every log call, with its stack trace, to a file in the app's files
 * folder.
 */
public class FileLoggingTree extends Timber.Tree {

    static final String LOG_FILE_NAME = "fitness_log.txt";

    private final File logFile;

    public FileLoggingTree(Context context) {
        logFile = new File(context.getFilesDir(), LOG_FILE_NAME);
    }

    @Override
    public void log(int priority, String tag, String message, Throwable t) {
        // A new SimpleDateFormat is built for each call because that class is not thread-safe, and
        // the call is not yet under the lock.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        synchronized (FileLoggingTree.class) {
            // The file is opened in append mode and closed by try-with-resources on each call, so
            // it keeps growing across calls and app runs.
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.append(time).append(" priority=").append(String.valueOf(priority))
                        .append(" tag=").append(String.valueOf(tag)).append(": ")
                        .append(message).append('\n');
                if (t != null) {
                    writer.append(Log.getStackTraceString(t)).append('\n');
                }
            } catch (IOException e) {
                // A failed write is reported to logcat only, so the caller's log call never
                // throws.
                Log.e("FileLoggingTree", "Could not write the log file", e);
            }
        }
    }
}
