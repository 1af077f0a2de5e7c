/*
 * Routes Android logging under one fixed tag behind two static switches. A call logs only when
 * debugEnable is true and the current level is at or above the call's level, so nothing is written
 * until debugEnable is set.
 */
package com.dalbelio.icyclash;

import android.util.Log;

public class Debug {
    public static final String ENGINE_TAG = "iceclash";

    public static enum Level { NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE;
        /**
         * Levels run from NONE to VERBOSE. With the default DEBUG, v is suppressed while d, i, w
         * and e pass, and NONE suppresses every call.
         */
        private boolean atLeast(Level newLevel) {
            return compareTo(newLevel) >= 0;
        }
    }
    
    public static Level level = Level.DEBUG;
    public static boolean debugEnable = false;

    public static void setLevel(Level l) {
        level = l;
    }

    public static void v(String message) {
        v(message, null);
    }

    public static void v(String message, Throwable t) {
        if (level.atLeast(Level.VERBOSE)&&debugEnable) {
            Log.v(ENGINE_TAG, message, t);
        }
    }

    public static void d(String message) {
        d(message, null);
    }

    public static void d(String message, Throwable t) {
        if (level.atLeast(Level.DEBUG)&&debugEnable) {
            Log.d(ENGINE_TAG, message, t);
        }
    }

    public static void i(String message) {
        i(message, null);
    }

    public static void i(String message, Throwable t) {
        if (level.atLeast(Level.INFO)&&debugEnable) {
            Log.i(ENGINE_TAG, message, t);
        }
    }

    public static void w(String message) {
        w(message, null);
    }

    public static void w(String message, Throwable t) {
        if (level.atLeast(Level.WARNING)&&debugEnable) {
            Log.w(ENGINE_TAG, message, t);
        }
    }

    public static void e(String message) {
        e(message, null);
    }

    /**
     * Uses the throwable's class name as the message, and checks debugEnable before reading it.
     */
    public static void e(Throwable t) {
        if (debugEnable) {
            e(t.getClass().getName(), t);
        }
    }

    public static void e(String message, Throwable t) {
        if (level.atLeast(Level.ERROR)&&debugEnable) {
            Log.e(ENGINE_TAG, message, t);
        }
    }
}
