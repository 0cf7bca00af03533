// Stand-in for XPopup (not served): the builder that gives a popup its options.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;

public class XPopup {

    public static class Builder {
        private final PopupInfo info = new PopupInfo();

        /**
         * The context is dropped here, whereas the library's Builder keeps it.
         */
        public Builder(Context context) {
        }

        public Builder isDarkTheme(boolean isDarkTheme) {
            info.isDarkTheme = isDarkTheme;
            return this;
        }

        public Builder isLightStatusBar(boolean isLightStatusBar) {
            info.isLightStatusBar = isLightStatusBar;
            return this;
        }

        public Builder g(boolean value) {
            info.g = value;
            return this;
        }

        public Builder m(boolean value) {
            info.m = value;
            return this;
        }

        public Builder n(boolean value) {
            info.n = value;
            return this;
        }

        public Builder o(boolean value) {
            info.o = value;
            return this;
        }

        public Builder p(boolean value) {
            info.p = value;
            return this;
        }

        public Builder r(boolean value) {
            info.r = value;
            return this;
        }

        public Builder atView(View view) {
            info.atView = view;
            return this;
        }

        public Builder popupAnimation(PopupAnimation animation) {
            info.popupAnimation = animation;
            return this;
        }

        public Builder popupPosition(PopupPosition position) {
            info.popupPosition = position;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.popupInfo = info;
            return popup;
        }
    }
}
