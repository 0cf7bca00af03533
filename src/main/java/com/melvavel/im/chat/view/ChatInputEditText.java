/*
 * Chat input field that tracks @-mentions. The host fills mentionMap with mention text mapped to
 * user ids. A text watcher reports single typed characters so the host can open a member picker,
 * and clears the map when the field is emptied. getMentionList then finds where each stored
 * mention still occurs in the current text.
 */
package com.melvavel.im.chat.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatInputEditText extends AppCompatEditText {
    /**
     * Keys are the exact mention text as inserted (first character is the mention marker). Values
     * are user ids.
     */
    private final Map<String, String> mentionMap = new HashMap<>();
    private OnMentionInputListener mentionInputListener;

    public interface OnMentionInputListener {
        void onInput(String content);
    }

    public ChatInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only for a single character typed with nothing replaced, so pasting "@Bob"
                // or replacing a selection does not notify.
                if (count == 1 && before == 0 && mentionInputListener != null) {
                    mentionInputListener.onInput(s.subSequence(start, start + 1).toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field drops every stored mention, so ids from a cleared draft are
                // not sent later.
                if (s.length() == 0) mentionMap.clear();
            }
        });
    }

    /**
     * Merges into the existing entries rather than replacing them, and a repeated key keeps the
     * latest id.
     */
    public void setMentionMap(Map<String, String> map) {
        mentionMap.putAll(map);
    }

    public ArrayList<HashMap<String, Object>> getMentionList() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        String text = String.valueOf(getText());
        for (Map.Entry<String, String> e : mentionMap.entrySet()) {
            // The search resumes at at + 1, so overlapping occurrences are also found.
            for (int at = text.indexOf(e.getKey()); at >= 0; at = text.indexOf(e.getKey(), at + 1)) {
                HashMap<String, Object> m = new HashMap<>();
                m.put("uid", e.getValue());
                m.put("name", e.getKey().substring(1).trim());
                m.put("start", at);
                m.put("end", at + e.getKey().length());
                list.add(m);
            }
        }
        return list;
    }

    public void setOnMentionInputListener(OnMentionInputListener listener) {
        this.mentionInputListener = listener;
    }
}
