/*
 * Lists the file messages of one chat and filters them by file name as the user types. onEvent
 * loads the chat's history for the "chatId" and "isGroup" extras, keeps only messages of type 5 in
 * the shared files list, then runs search with whatever is already in the search box. search
 * rebuilds the adapter contents from files, so text typed before the history arrives gives an
 * empty list until the callback fills files. Tapping a row opens FileDetailActivity with that
 * message's chat id, client sequence and group flag.
 */
package com.melvavel.im.chat.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.FileMsgHistoryAdapter;
import com.melvavel.im.chat.databinding.ActivityChatHistoryBinding;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.OIM;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatHistoryActivity extends BaseActivity<ActivityChatHistoryBinding> {
    public final FileMsgHistoryAdapter adapter = new FileMsgHistoryAdapter(R.layout.item_file_history);
    public final List<MessageModel> files = new ArrayList<>();

    @Override
    public void initView() {
        mBinding.rvFile.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvFile.setAdapter(adapter);
        adapter.setOnItemClickListener((a, v, position) -> {
            MessageModel m = adapter.getItem(position);
            startActivity(new Intent(this, FileDetailActivity.class).putExtra("chatId", m.getChatId())
                    .putExtra("msgFp", m.getClientSeq()).putExtra("isGroup", m.isGroup()));
        });
        mBinding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        click(mBinding.ivBack, v -> finish());
    }

    @Override
    public void onEvent() {
        OIM.getInstance().getMessageManager().getChatHistory(getIntent().getStringExtra("chatId"),
                getIntent().getBooleanExtra("isGroup", false), 1, (beans, haveSelfMsg, isAll) -> {
                    for (MessageModel m : OIMMsgBeanConverterUtils.toMessageModels(beans)) {
                        // Each match is inserted at the front, so the converter's order is
                        // reversed: messages A, B, C end up listed as C, B, A.
                        if (m.getMessageType() == 5) files.add(0, m);
                    }
                    // Reapplies the current search text, so a filter typed while loading is not
                    // lost.
                    search(mBinding.etSearch.getText().toString());
                });
    }

    public void search(String keyword) {
        List<MessageModel> shown = new ArrayList<>();
        for (MessageModel m : files) {
            // The match is a case-insensitive substring test using Locale.ROOT. An empty keyword
            // matches every file, so clearing the box shows them all again.
            if (MessageExtUtils.getFileInfo(m).first.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) shown.add(m);
        }
        adapter.setKeyword(keyword);
        adapter.setList(shown);
    }
}
