// Stand-in for XPopup (not served): the options a Builder gives a popup.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;

/** Options of one popup; the one-letter flags are kept as the callers set them. */
public class PopupInfo {
    public View atView;
    public PopupPosition popupPosition;
    public PopupAnimation popupAnimation;
    public boolean isDarkTheme;
    public boolean isLightStatusBar = true;
    public Boolean g, m, n, o, p, r;
}
