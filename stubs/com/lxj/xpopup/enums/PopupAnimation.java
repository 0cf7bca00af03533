// Stand-in for XPopup (not served): how a popup appears; kept on the popup's info.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    ScaleAlphaFromCenter
}
