/*
 * Renders file-message search results as list rows. For each MessageModel it picks one file name,
 * from the file content or else the first value of MessageExtUtils.getFileInfo, and uses it for
 * the type icon, the extension label and a title with the search keyword highlighted. A second
 * line joins the formatted size, the sender's nickname and the formatted message time. The keyword
 * is read on every bind, so changing it has no visible effect until the rows are bound again.
 */
package com.melvavel.im.chat.adapter;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.melvavel.base.utils.SearchTextLightHelper;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.MessageFileIcons;
import com.melvavel.im.chat.utils.TimeFormatUtil;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * 文件搜索适配器
 */
public class FileMsgHistoryAdapter extends BaseQuickAdapter<MessageModel, BaseViewHolder> {

    /**
     * Read in convert on every bind; setKeyword does not refresh rows, so the caller must notify
     * the adapter after changing it.
     */
    public String keyword;

    public FileMsgHistoryAdapter(int layoutResId) {
        super(layoutResId);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, MessageModel model) {
        // first is used only as the fallback name below; second is the byte count that feeds the
        // size text.
        Pair<String, Long> stringLongPair = MessageExtUtils.getFileInfo(model);
        String fileName = "";
        // Every model bound here must carry MsgFileContent, or this cast throws
        // ClassCastException.
        MsgFileContent messageTypeBaseModel = (MsgFileContent) model.getMessageTypeBaseModel();
        // The content's own getFileName() value wins. Only when it is null or empty does the first element
        // of the pair stand in.
        if (TextUtils.isEmpty(messageTypeBaseModel.getFileName())){
            fileName = stringLongPair.first;
        }else {
            fileName = messageTypeBaseModel.getFileName();
        }

        String senderNickName = model.getSenderNickName();
        // Precision 2 gives two decimals, e.g. 1536 bytes becomes "1.50KB".
        String fileSizeFormat = ConvertUtils.byte2FitMemorySize(stringLongPair.second, 2);
        holder.setImageResource(R.id.item_file_history_type_icon, MessageFileIcons.getIconRes(fileName));
        holder.setText(R.id.item_file_type_text, MessageFileIcons.getExtensionText(fileName));
        // The same fileName string feeds the icon, the type label and the keyword-highlighted name
        // text.
        holder.setText(R.id.item_file_name_tv, SearchTextLightHelper.highlight(getContext(), fileName, keyword));
        // 文件大小,发送者名字,文件时间
        String content = String.format("%s  %s  %s", fileSizeFormat, senderNickName,
            TimeFormatUtil.formatDateTime(model.getMsgTime()));
        // The three parts are separated by two spaces each, e.g. "1.50KB  Alice  <time>".
        holder.setText(R.id.file_content_tv, content);
    }
}
