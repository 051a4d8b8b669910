/*
 * Gates Android logging behind one process-wide threshold. Each wrapper forwards to
 * android.util.Log only when its priority is at or above LEVEL, and the one-argument forms use a
 * fixed default tag. LEVEL starts at Integer.MAX_VALUE, which is above every priority, so nothing
 * is logged until a caller lowers it.
 */
package com.elvonia.common;

public class Log {
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;
    /**
     * Mutable and shared by every wrapper. For example, setting it to WARN (5) lets w and e (5 and
     * 6) through but silences v, d and i (2, 3 and 4).
     */
    public static int LEVEL = Integer.MAX_VALUE;

    /**
     * Used only by the one-argument overloads.
     */
    private static String TAG_DEFAULT = "elvonia";

    /**
     * Applies the same comparison as the wrappers, so a caller can skip building a costly message
     * that would be dropped.
     */
    public static boolean isLoggable(int level) {
        return level >= LEVEL;
    }
    
    public static void v(String tag, String log) {
        if (VERBOSE >= LEVEL)
            android.util.Log.v(tag, log);
    }
    public static void v(String tag, String log, Throwable e) {
        if (VERBOSE >= LEVEL)
            android.util.Log.v(tag, log, e);
    }
    public static void v(String log) {
        if (VERBOSE >= LEVEL)
            android.util.Log.v(TAG_DEFAULT, log);
    }
    
    public static void d(String tag, String log){
        if (DEBUG >= LEVEL) 
            android.util.Log.d(tag, log);
    }
    public static void d(String tag, String log, Throwable e){
        if (DEBUG >= LEVEL) 
            android.util.Log.d(tag, log, e);
    }
    public static void d(String log){
        if (DEBUG >= LEVEL) 
            android.util.Log.d(TAG_DEFAULT, log);
    }

    public static void i(String tag, String log){
        if (INFO >= LEVEL) 
            android.util.Log.i(tag, log);
    }
    public static void i(String tag, String log, Throwable e){
        if (INFO >= LEVEL) 
            android.util.Log.i(tag, log, e);
    }
    public static void i(String log){
        if (INFO >= LEVEL) 
            android.util.Log.i(TAG_DEFAULT, log);
    }

    public static void w(String tag, String log){
        if (WARN >= LEVEL)
            android.util.Log.w(tag, log);
    }
    public static void w(String tag, String log, Throwable e){
        if (WARN >= LEVEL)
            android.util.Log.w(tag, log, e);
    }
    public static void w(String log){
        if (WARN >= LEVEL)
            android.util.Log.w(TAG_DEFAULT, log);
    }

    public static void e(String tag, String log){
        if (ERROR >= LEVEL)
            android.util.Log.e(tag, log);
    }
    public static void e(String tag, String log, Throwable e){
        if (ERROR >= LEVEL)
            android.util.Log.e(tag, log, e);
    }
    public static void e(String log){
        if (ERROR >= LEVEL)
            android.util.Log.e(TAG_DEFAULT, log);
    }
}
