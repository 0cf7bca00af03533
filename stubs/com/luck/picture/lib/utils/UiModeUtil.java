// Stand-in for PictureSelector's UiModeUtil (not served).
package com.luck.picture.lib.utils;

import android.content.Context;
import android.content.res.Configuration;

public class UiModeUtil {
    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
