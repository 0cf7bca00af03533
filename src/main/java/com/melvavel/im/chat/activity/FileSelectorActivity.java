/*
 * Lets the user pick files from the app's own external Downloads and Documents folders, then
 * returns their paths to the caller. initView builds one parent node per folder and gives each a
 * child node for every regular file in it. The tree goes to FileSelectorAdapter, whose selection
 * callback enables or disables the send button. Tapping send puts the selected children's paths in
 * the "paths" extra, returns RESULT_OK and finishes.
 */
package com.melvavel.im.chat.activity;

import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.melvavel.base.activity.BaseActivity;
import com.melvavel.im.chat.adapter.FileSelectorAdapter;
import com.melvavel.im.chat.databinding.ActivityFileSelectorBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileSelectorActivity extends BaseActivity<ActivityFileSelectorBinding> {
    public FileSelectorAdapter adapter;

    @Override
    public void initView() {
        // The callback runs when the selection changes, so send is enabled exactly while at least
        // one item is selected.
        adapter = new FileSelectorAdapter(() -> mBinding.tvSend.setEnabled(!adapter.getSelectedItems().isEmpty()));
        mBinding.rvFile.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvFile.setAdapter(adapter);
        List<BaseNode> groups = new ArrayList<>();
        for (String type : new String[]{Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DOCUMENTS}) {
            FileSelectorAdapter.ParentVO group = new FileSelectorAdapter.ParentVO();
            group.setTitle(type);
            group.setChildNode(new ArrayList<>());
            // getExternalFilesDir points at app-specific storage and can return null when external
            // storage is unavailable; that folder then becomes an empty group that is still
            // listed.
            File dir = getExternalFilesDir(type);
            File[] files = dir == null ? new File[0] : dir.listFiles(File::isFile);
            // Files compare by pathname, so entries in a folder appear in name order.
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
            ArrayList<String> paths = new ArrayList<>();
            for (FileSelectorAdapter.ChildVO c : adapter.getSelectedItems()) paths.add(c.getPath());
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
            finish();
        });
    }
}
