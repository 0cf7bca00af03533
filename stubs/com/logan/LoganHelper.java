// Stand-in for Logan's LoganHelper (not served): writes tagged entries to android.util.Log.
package com.logan;

import android.util.Log;

public class LoganHelper {
    private static final LoganHelper INSTANCE = new LoganHelper();

    public static LoganHelper getInstance() {
        return INSTANCE;
    }

    public void log(String tag, String message) {
        Log.i(tag, message);
    }
}
