/*
 * Provides a process-wide singleton that becomes the default uncaught-exception handler once init
 * has run. For each uncaught exception, it appends a millisecond timestamp, the thread name and
 * the stack trace to crash.log in the app's files directory. It then passes the exception to the
 * handler that was installed before it. The static methods write to Logcat under one tag and need
 * no init.
 */
package com.taldatix.shixi.additional;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The app's log: static logging calls, and (after init) capture of uncaught exceptions into
 * files/crash.log before the previous handler runs.
 */
public class Logger implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "taldatix";
    private static Logger instance;
    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    public static synchronized Logger getInstance() {
        if (instance == null) instance = new Logger();
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // This check stops a second init from recording this object as its own previous handler,
        // which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (context != null) {
            try {
                // FileWriter in append mode keeps earlier crashes in the file. Any failure while
                // writing is swallowed, so the previous handler still runs.
                PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true));
                out.println(System.currentTimeMillis() + " " + thread.getName());
                ex.printStackTrace(out);
                out.close();
            } catch (Exception ignored) {
            }
        }
        // Forwarding keeps the earlier handler's behaviour. With no previous handler, the
        // exception goes no further.
        if (previous != null) previous.uncaughtException(thread, ex);
    }

    public static void debug(String msg) {
        // String.valueOf logs a null message as the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        debug(msg);
    }
}
