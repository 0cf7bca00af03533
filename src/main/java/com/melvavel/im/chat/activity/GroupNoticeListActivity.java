/*
 * Lists a group's notices and opens the details screen for the one tapped. initView reads
 * "groupId" and "role" from the start intent and attaches noticeAdapter. onEvent posts
 * GroupNoticeListApi and replaces the adapter's data with the reply. The group id and role pass
 * unchanged to GroupNoticeDetailsActivity together with the tapped notice's id.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.GroupNoticeListApi;
import com.melvavel.im.chat.databinding.ActivityGroupNoticeListBinding;
import com.melvavel.im.chat.utils.TimeFormatUtil;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.jetim.JIMSdk;

import java.util.List;

public class GroupNoticeListActivity extends BaseActivity<ActivityGroupNoticeListBinding> {
    public String groupId;
    public int role;
    /**
     * Built together with the activity instance, so it already exists when initView attaches it;
     * each row shows the notice content and its formatted createTime.
     */
    public final BaseQuickAdapter<GroupNoticeListApi.NoticeDTO, BaseViewHolder> noticeAdapter =
            new BaseQuickAdapter<GroupNoticeListApi.NoticeDTO, BaseViewHolder>(R.layout.item_group_notice) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, GroupNoticeListApi.NoticeDTO item) {
                    holder.setText(R.id.tv_notice_content, item.getContent())
                            .setText(R.id.tv_notice_time, TimeFormatUtil.formatDateTime(item.getCreateTime()));
                }
            };

    public static void start(Context context, String groupId, int role) {
        context.startActivity(new Intent(context, GroupNoticeListActivity.class)
                .putExtra("groupId", groupId).putExtra("role", role));
    }

    @Override
    public void initView() {
        groupId = getIntent().getStringExtra("groupId");
        // Defaults to 0 when the caller left out "role".
        role = getIntent().getIntExtra("role", 0);
        mBinding.rvNotice.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvNotice.setAdapter(noticeAdapter);
        // position indexes the adapter's current data, so a click resolves to the notice loaded by
        // the most recent setList.
        noticeAdapter.setOnItemClickListener((adapter, view, position) ->
                GroupNoticeDetailsActivity.start(this, groupId, role, noticeAdapter.getItem(position).getNoticeId()));
    }

    @Override
    public void onEvent() {
        click(mBinding.ivBack, v -> finish());
        // Needs groupId to have been read from the intent already, so initView must run before
        // this request is built.
        HttpEngine.post(this, new GroupNoticeListApi().setUid(JIMSdk.getInstance().getLoginInfo().getUid()).setGroupId(groupId),
                new SimpleHttpCallback<HttpData<List<GroupNoticeListApi.NoticeDTO>>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<List<GroupNoticeListApi.NoticeDTO>> data) {
                        // setList replaces the whole list; after a failure the previous list
                        // stays, empty at first.
                        noticeAdapter.setList(data.getData());
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.handle(e);
                    }
                });
    }
}
