package com.melvavel.im.chat.activity;

import android.os.Environment;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.base.oss.UploadListener;
import com.melvavel.base.oss.UploadManager;
import com.melvavel.base.oss.core.UploadResult;
import com.melvavel.base.utils.GsonUtils;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.adapter.FileSelectorAdapter;
import com.melvavel.im.chat.databinding.ActivityFileSelectorBinding;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.SendMessageCallback;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileSelectorActivity extends BaseActivity<ActivityFileSelectorBinding> {
    private static final String KEY = "file_selector_";
    public FileSelectorAdapter adapter;
    private int done;

    public final UploadListener uploadListener = new UploadListener() {
        @Override
        public void onSuccess(String key, UploadResult result) {
            for (FileSelectorAdapter.ChildVO c : adapter.getSelectedItems()) {
                if (key.equals(KEY + c.getPath())) {
                    send(new MsgFileContent(new File(c.getPath()).getName(), c.getSize(), result.getUrl()));
                    onDone();
                }
            }
        }

        @Override
        public void onFail(String key, Exception e) {
            if (key.startsWith(KEY)) {
                HttpExceptionHandler.handle(e);
                onDone();
            }
        }
    };

    @Override
    public void initView() {
        adapter = new FileSelectorAdapter(() -> mBinding.tvSend.setEnabled(!adapter.getSelectedItems().isEmpty()));
        mBinding.rvFile.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvFile.setAdapter(adapter);
        List<BaseNode> groups = new ArrayList<>();
        for (String type : new String[]{Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DOCUMENTS}) {
            FileSelectorAdapter.ParentVO group = new FileSelectorAdapter.ParentVO();
            group.setTitle(type);
            group.setChildNode(new ArrayList<>());
            File dir = getExternalFilesDir(type);
            File[] files = dir == null ? new File[0] : dir.listFiles(File::isFile);
            Arrays.sort(files);
            for (File f : files) {
                FileSelectorAdapter.ChildVO child = new FileSelectorAdapter.ChildVO();
                child.setPath(f.getPath());
                child.setSize(f.length());
                child.setFile(true);
                group.getChildNode().add(child);
            }
            groups.add(group);
        }
        adapter.setList(groups);
    }

    @Override
    public void onEvent() {
        click(mBinding.ivBack, v -> finish());
        click(mBinding.tvSend, v -> {
            v.setEnabled(false);
            UploadManager.getInstance().addListener(uploadListener);
            for (FileSelectorAdapter.ChildVO c : adapter.getSelectedItems()) UploadManager.getInstance().upload(c.getPath(), 5, KEY + c.getPath());
        });
    }

    @Override
    protected void onDestroy() {
        UploadManager.getInstance().removeListener(uploadListener);
        super.onDestroy();
    }

    private void onDone() {
        if (++done == adapter.getSelectedItems().size()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void send(MsgFileContent file) {
        MsgBean bean = new MsgBean();
        bean.setChatId(getIntent().getStringExtra("chatId"));
        bean.setGroup(getIntent().getBooleanExtra("isGroup", false));
        bean.setMsgType(5);
        bean.setContent(GsonUtils.getGson().toJson(file));
        LoginModel login = JIMSdk.getInstance().getLoginInfo();
        if (login != null && login.getUserInfo() != null) {
            bean.setSenderNickName(login.getUserInfo().getNickname());
            bean.setSenderAvatar(login.getUserInfo().getAvatar());
        }
        OIM.getInstance().getMessageManager().sendMessage(bean, new SendMessageCallback() {
            @Override
            public void onSuccess(MsgBean msg) {
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtil.showText(msg);
            }
        });
    }
}
