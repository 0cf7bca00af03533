/*
 * Static helpers for messages. They extract file name and size, build absolute download URLs
 * against the stored base URL, read card and sender fields into Pairs, and fit a file name plus
 * suffix into a TextView by cutting the name and inserting an ellipsis.
 */
package com.melvavel.im.chat.utils;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import com.melvavel.base.utils.SpManager;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgCardContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;

public class MessageExtUtils {

    public interface OnUrlMsgSpanClickListener {
        void onUrlSpanClick(String url);
    }

    public static Pair<String, Long> getFileInfo(MessageModel model) {
        // A null model or non-file content yields the pair ("", 0) instead of failing.
        if (model == null || !(model.getMessageTypeBaseModel() instanceof MsgFileContent)) {
            return new Pair<>("", 0L);
        }
        MsgFileContent file = (MsgFileContent) model.getMessageTypeBaseModel();
        String url = file.getUrl();
        // An empty file name falls back to the URL's last path segment: ".../docs/a.pdf" gives
        // "a.pdf". A URL with no slash gives the whole URL, since lastIndexOf returns -1 and +1
        // makes 0.
        String name = TextUtils.isEmpty(file.getFileName()) && url != null ? url.substring(url.lastIndexOf('/') + 1) : file.getFileName();
        return new Pair<>(name, file.getFileSize());
    }

    public static String getDownloadUrl(String url) {
        // Null and absolute http or https URLs pass through unchanged.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) return url;
        String base = SpManager.getInstance().getBaseUrl();
        return (base.endsWith("/") ? base : base + "/") + (url.startsWith("/") ? url.substring(1) : url);
    }

    public static Pair<Boolean, String> getCardInfo(MessageModel model, boolean wantId) {
        // The first element tells whether the content is a card. The model itself must be
        // non-null.
        if (!(model.getMessageTypeBaseModel() instanceof MsgCardContent)) return new Pair<>(false, null);
        MsgCardContent card = (MsgCardContent) model.getMessageTypeBaseModel();
        // wantId picks the card's user id; otherwise its nickname.
        return new Pair<>(true, wantId ? card.getUserId() : card.getNickname());
    }

    public static Pair<String, String> getSenderInfo(MessageModel model, boolean resolveSelf) {
        LoginModel login = JIMSdk.getInstance().getLoginInfo();
        // For the user's own message, when asked, the logged-in profile replaces the message's
        // sender fields. The nickname may be null if the login has no user info.
        if (resolveSelf && model.isMeSend() && login != null) {
            return new Pair<>(login.getUserInfo() == null ? null : login.getUserInfo().getNickname(),
                    UserInfoUtil.getUserId());
        }
        return new Pair<>(model.getSenderNickName(), model.getSenderId());
    }

    /**
     * Returns whether the name was cut, together with the exact text set on the view.
     */
    public static Pair<Boolean, String> setEllipsizedFileName(TextView view, String name, String suffix, int maxLines) {
        String full = name + suffix;
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int lines = Math.max(1, maxLines);
        // Before layout the width is 0 or less, so the full text is set without measuring; the
        // same happens when it already fits.
        if (width <= 0 || fits(view, full, width, lines)) {
            view.setText(full);
            return new Pair<>(false, full);
        }
        int low = 0;
        int high = name.length();
        // Binary search for the longest name prefix that fits with "…" and the suffix. mid rounds
        // up so that low = mid always progresses. For a 10-character name where 6 fits and 7 does
        // not: mid 5 fits, mid 8 fails, mid 6 fits, mid 7 fails, ending at low 6.
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (fits(view, name.substring(0, mid) + "…" + suffix, width, lines)) low = mid;
            else high = mid - 1;
        }
        // If not even an empty prefix fits, low stays 0 and the text is just "…" plus the suffix.
        String text = name.substring(0, low) + "…" + suffix;
        view.setText(text);
        return new Pair<>(true, text);
    }

    private static boolean fits(TextView view, String text, int width, int lines) {
        // Treats the lines as one strip of width times lines, so where words wrap is not taken
        // into account.
        return view.getPaint().measureText(text) <= (float) width * lines;
    }
}
