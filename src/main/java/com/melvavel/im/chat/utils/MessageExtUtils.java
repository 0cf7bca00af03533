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

/**
 * What the chat screens read from a message, and the middle-ellipsized name texts.
 */
public class MessageExtUtils {

    public interface OnUrlMsgSpanClickListener {
        void onUrlSpanClick(String url);
    }

    /** Name (the URL's last segment when the content has none) and byte size of a file message; ("", 0) for other contents. */
    public static Pair<String, Long> getFileInfo(MessageModel model) {
        if (model == null || !(model.getMessageTypeBaseModel() instanceof MsgFileContent)) {
            return new Pair<>("", 0L);
        }
        MsgFileContent file = (MsgFileContent) model.getMessageTypeBaseModel();
        String url = file.getUrl();
        String name = TextUtils.isEmpty(file.getFileName()) && url != null ? url.substring(url.lastIndexOf('/') + 1) : file.getFileName();
        return new Pair<>(name, file.getFileSize());
    }

    /** A server file key resolved against the server address; absolute URLs stay as they are. */
    public static String getDownloadUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) return url;
        String base = SpManager.getInstance().getBaseUrl();
        return (base.endsWith("/") ? base : base + "/") + (url.startsWith("/") ? url.substring(1) : url);
    }

    /** first: the message is a contact card; second: the card's user id, or its nickname when !wantId. */
    public static Pair<Boolean, String> getCardInfo(MessageModel model, boolean wantId) {
        if (!(model.getMessageTypeBaseModel() instanceof MsgCardContent)) return new Pair<>(false, null);
        MsgCardContent card = (MsgCardContent) model.getMessageTypeBaseModel();
        return new Pair<>(true, wantId ? card.getUserId() : card.getNickname());
    }

    /** Sender name and id; with resolveSelf the user's own messages give the signed-in user. */
    public static Pair<String, String> getSenderInfo(MessageModel model, boolean resolveSelf) {
        LoginModel login = JIMSdk.getInstance().getLoginInfo();
        if (resolveSelf && model.isMeSend() && login != null) {
            return new Pair<>(login.getUserInfo() == null ? null : login.getUserInfo().getNickname(),
                    UserInfoUtil.getUserId());
        }
        return new Pair<>(model.getSenderNickName(), model.getSenderId());
    }

    /**
     * Shows name + suffix in at most maxLines lines (0 counts as 1), cutting the name's end with
     * "…" so the suffix (an extension, a member count) stays whole. first: whether it was cut;
     * second: the text shown. Before layout (width 0) the whole text is shown.
     */
    public static Pair<Boolean, String> setEllipsizedFileName(TextView view, String name, String suffix, int maxLines) {
        String full = name + suffix;
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int lines = Math.max(1, maxLines);
        if (width <= 0 || fits(view, full, width, lines)) {
            view.setText(full);
            return new Pair<>(false, full);
        }
        int low = 0;
        int high = name.length();
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (fits(view, name.substring(0, mid) + "…" + suffix, width, lines)) low = mid;
            else high = mid - 1;
        }
        String text = name.substring(0, low) + "…" + suffix;
        view.setText(text);
        return new Pair<>(true, text);
    }

    private static boolean fits(TextView view, String text, int width, int lines) {
        return view.getPaint().measureText(text) <= (float) width * lines;
    }
}
