/*
 * Shows the content and creation time of one group notice, fetched by its id. start packs the
 * group id, role and notice id into the intent. onEvent posts GroupNoticeDetailsApi with the login
 * uid and the notice id, then fills the two text views from the NoticeDTO in the reply.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.GroupNoticeDetailsApi;
import com.melvavel.im.chat.api.GroupNoticeListApi;
import com.melvavel.im.chat.databinding.ActivityGroupNoticeDetailsBinding;
import com.melvavel.im.chat.utils.TimeFormatUtil;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.melvavel.jimsdk.jetim.JIMSdk;

public class GroupNoticeDetailsActivity extends BaseActivity<ActivityGroupNoticeDetailsBinding> {

    /**
     * groupId and role are stored in the intent, but only "noticeId" is read by the code here.
     */
    public static void start(Context context, String groupId, int role, String noticeId) {
        context.startActivity(new Intent(context, GroupNoticeDetailsActivity.class)
                .putExtra("groupId", groupId).putExtra("role", role).putExtra("noticeId", noticeId));
    }

    @Override
    public void initView() {
    }

    @Override
    public void onEvent() {
        click(mBinding.ivBack, v -> finish());
        GroupNoticeDetailsApi api = new GroupNoticeDetailsApi().setUid(JIMSdk.getInstance().getLoginInfo().getUid())
                .setNoticeId(getIntent().getStringExtra("noticeId"));
        HttpEngine.post(this, api, new SimpleHttpCallback<HttpData<GroupNoticeListApi.NoticeDTO>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<GroupNoticeListApi.NoticeDTO> data) {
                mBinding.tvNoticeContent.setText(data.getData().getContent());
                mBinding.tvNoticeTime.setText(TimeFormatUtil.formatDateTime(data.getData().getCreateTime()));
            }

            @Override
            public void onFail(Exception e) {
                // Only a ResultException whose HttpData code is 41034 takes this branch, which
                // toasts the group_notice_deleted string and closes the screen. Any other failure,
                // including other result codes, goes to the shared handler and leaves the screen
                // open without filling the fields.
                if (e instanceof ResultException && ((ResultException) e).getHttpData().getCode() == 41034) {
                    ToastUtil.showRes(R.string.group_notice_deleted);
                    finish();
                } else {
                    HttpExceptionHandler.handle(e);
                }
            }
        });
    }
}
