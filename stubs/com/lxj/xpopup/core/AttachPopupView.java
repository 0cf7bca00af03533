// Stand-in for XPopup (not served): a popup next to its anchor view (popupInfo.atView).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;

/** Shows below the anchor, or above it for PopupPosition.Top, kept inside the overlay. */
public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View impl = getPopupImplView();
        View anchor = popupInfo.atView;
        if (impl == null || anchor == null) return;
        int[] at = new int[2];
        int[] me = new int[2];
        anchor.getLocationOnScreen(at);
        getLocationOnScreen(me);
        int x = Math.max(0, Math.min(at[0] - me[0], getWidth() - impl.getWidth()));
        int y = popupInfo.popupPosition == PopupPosition.Top
                ? at[1] - me[1] - impl.getHeight() : at[1] - me[1] + anchor.getHeight();
        impl.setTranslationX(x);
        impl.setTranslationY(Math.max(0, Math.min(y, getHeight() - impl.getHeight())));
    }
}
