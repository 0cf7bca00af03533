// Stand-in for Logan's Logger (not served): writes to android.util.Log.
package com.logan;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.d("Logger", message);
    }
}
