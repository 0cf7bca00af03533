// Stand-in for XPopup (not served): a popup centred over a dimmed activity.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
    }

    @Override
    protected FrameLayout.LayoutParams implLayoutParams() {
        FrameLayout.LayoutParams lp = super.implLayoutParams();
        lp.gravity = Gravity.CENTER;
        return lp;
    }
}
