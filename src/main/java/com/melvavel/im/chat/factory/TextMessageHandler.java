/*
 * Renders a text message into the holder's content view as a SpannableString. Each "@name"
 * occurrence for every mentioned user is tinted with the primary color. Each web address matched
 * by Patterns.WEB_URL becomes a clickable span that hands the matched text to the handler's URL
 * listener. Content that is not text falls back to the base handler's binding.
 */
package com.melvavel.im.chat.factory;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.owen.im.internal.model.message.at.AtUser;

import java.util.regex.Matcher;

public class TextMessageHandler extends MessageHandler {

    @Override
    protected void bindContent(BaseMessageHolder h, MessageModel m) {
        // Other content types keep the parent's rendering, so the cast below only runs on text
        // content.
        if (!(m.getMessageTypeBaseModel() instanceof MsgTextContent)) {
            super.bindContent(h, m);
            return;
        }
        MsgTextContent content = (MsgTextContent) m.getMessageTypeBaseModel();
        // Null content is treated as empty, so indexOf, the span builder and the URL matcher all
        // still run without throwing.
        String text = content.getContent() == null ? "" : content.getContent();
        SpannableString s = new SpannableString(text);
        int color = ContextCompat.getColor(h.itemView.getContext(), R.color.colorPrimary);
        if (content.getAtUsers() != null) {
            for (AtUser user : content.getAtUsers()) {
                String at = "@" + user.getName();
                // Each search resumes after the end of the previous hit, so one mention is tinted
                // once. For example, with text "@Al hi @Al" and name "Al", the spans cover 0–3 and
                // 7–10.
                for (int i = text.indexOf(at); i >= 0; i = text.indexOf(at, i + at.length())) {
                    s.setSpan(new ForegroundColorSpan(color), i, i + at.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // The field is copied into a local captured by every span, so later reassignments of the
        // field don't reach spans already bound.
        MessageExtUtils.OnUrlMsgSpanClickListener listener = urlSpanClickListener;
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            s.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) listener.onUrlSpanClick(url);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        h.tvContent.setText(s);
        // LinkMovementMethod is what routes touches to the ClickableSpans; without it, tapping a
        // URL does nothing.
        h.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
