// Stand-in for XPopup (not served): the side of its anchor view an attached popup shows on.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Top, Bottom
}
