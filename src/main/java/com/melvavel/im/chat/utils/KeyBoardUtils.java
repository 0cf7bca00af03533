/*
 * Guesses whether the soft keyboard is open by comparing the window's visible frame with the root
 * view height.
 */
package com.melvavel.im.chat.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class KeyBoardUtils {

    public static boolean isSoftInputShowing(Activity activity) {
        if (activity == null) return false;
        View decor = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        // The keyboard counts as shown when the height hidden below the visible frame exceeds a
        // fifth of the display height. On a 2400 px tall display the threshold is 480 px.
        return decor.getRootView().getHeight() - frame.bottom > decor.getResources().getDisplayMetrics().heightPixels / 5;
    }
}
