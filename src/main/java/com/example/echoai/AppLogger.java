package com.example.echoai;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * In-memory application log shown on the Developer screen. Safe to call from any thread.
 */
public final class AppLogger {
    private static final List<String> logs = new ArrayList<String>();

    private AppLogger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        synchronized (logs) {
            logs.add(time + " " + tag + ": " + msg);
        }
    }

    /**
     * Returns a copy, so the caller may keep and change it while logging goes on.
     */
    public static List<String> getLogs() {
        synchronized (logs) {
            return new ArrayList<String>(logs);
        }
    }
}
