/*
 * Shows the messages bundled inside one merged chat record. onEvent reads the MessageModel passed
 * as the "message" extra, takes the records inside its MsgRecordContent and hands them, converted,
 * to the adapter. The only holder action handled is ACTION_URL, which opens the string form of the
 * data in an ACTION_VIEW intent.
 */
package com.melvavel.im.chat.activity;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.im.chat.adapter.ForwardDetailAdapter;
import com.melvavel.im.chat.databinding.ActivityChatRecordBinding;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgRecordContent;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;

public class ChatRecordActivity extends BaseActivity<ActivityChatRecordBinding> {
    public final ForwardDetailAdapter adapter = new ForwardDetailAdapter(true, true);

    @Override
    public void initView() {
        adapter.setCallback((msgType, position, action, isMeSend, data) -> {
            if (action == BaseMessageHolder.ACTION_URL) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(data))));
        });
        mBinding.rvRecord.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvRecord.setAdapter(adapter);
        click(mBinding.ivBack, v -> finish());
    }

    @Override
    public void onEvent() {
        MessageModel record = (MessageModel) getIntent().getSerializableExtra("message");
        // The extra must be a record message, since its content is cast to MsgRecordContent
        // without a check.
        adapter.replaceMessages(OIMMsgBeanConverterUtils.toMessageModels(((MsgRecordContent) record.getMessageTypeBaseModel()).getRecords()));
    }
}
