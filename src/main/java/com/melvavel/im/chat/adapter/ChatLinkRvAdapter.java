/*
 * Renders a row of chat quick-link chips. Type 1 is a fixed history-text chip, type 2 a fixed
 * group-notice chip, and any other type, including the 3 that the link constructor sets, shows a
 * link's name and icon. convert picks title, background and an internal marker in a first switch,
 * then colour and icon visibility from that marker in a second.
 */
package com.melvavel.im.chat.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.ChatLinkGetListApi;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;
import java.util.Objects;

public class ChatLinkRvAdapter extends BaseQuickAdapter<ChatLinkRvAdapter.ChatLinkVO, BaseViewHolder> {

    public ChatLinkRvAdapter(List<ChatLinkVO> data) {
        super(R.layout.item_chat_link_rv, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, ChatLinkVO item) {
        ImageView iv = helper.getView(R.id.iv);
        iv.setImageBitmap(null);
        // Plain white background for link chips; the two fixed chip types replace it with their
        // own.
        int area_resourceId = R.drawable.selector_round_corner_6_white;
        String title;
        int imgResId;
        // Example: type 2 gives marker -3, the notice title and notice background; the second
        // switch then colours the text orange and hides the icon.
        switch (item.getType()) {
            case 1:
                // The negative markers only steer the second switch: -2 history chip, -3 notice
                // chip, -1 link chip.
                imgResId = -2;
                title = StringUtils.getString(R.string.chat_history_text_message);
                area_resourceId = R.drawable.bg_chat_link_item_blue;
                break;
            case 2:
                imgResId = -3;
                title = StringUtils.getString(R.string.chat_group_notice);
                area_resourceId = R.drawable.bg_chat_link_item_group_notice;
                break;
            default:
                // A link chip with no link or no name gets an empty title rather than failing.
                if (item.getLink() != null && item.getLink().getName() != null) {
                    title = item.getLink().getName();
                } else {
                    title = "";
                }
                imgResId = -1;
                break;
        }
        helper.setText(R.id.tv_name, title);
        // Default text colour for link chips; markers -2 and -3 overwrite it just below.
        helper.setTextColor(R.id.tv_name, ColorUtils.getColor(R.color.color_2E3033_C2C5CC));
        helper.setBackgroundResource(R.id.area, area_resourceId);
        switch (imgResId) {
            case -3:
                helper.setTextColor(R.id.tv_name, ColorUtils.getColor(R.color.color_FF9327));
                iv.setVisibility(View.GONE);
                break;
            case -2:
                helper.setTextColor(R.id.tv_name, ColorUtils.getColor(R.color.colorPrimary));
                iv.setVisibility(View.GONE);
                break;
            case -1:
                iv.setVisibility(View.VISIBLE);
                // A missing link loads an empty address, so the loader falls back to the
                // placeholder icon.
                ImageLoader.getInstance().load(item.getLink() != null ? item.getLink().getIcon() : "")
                        .placeholder(R.drawable.ic_pop_quick).error(R.drawable.ic_pop_quick).into(iv);
                break;
            default:
                iv.setImageResource(imgResId);
                break;
        }
    }

    /**
     * One chip entry: either a fixed chip given by type alone, or a link chip wrapping a link DTO.
     */
    public static class ChatLinkVO {
        public ChatLinkGetListApi.ChatLinkDTO link;
        public int type;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ChatLinkVO chatLinkVO = (ChatLinkVO) o;
            // Entries of different types never match; two fixed chips of the same type match, and
            // two link chips match when their link ids are equal.
            if (type != chatLinkVO.type) return false;
            if (link == null && chatLinkVO.link == null) {
                return true;
            }
            if (link != null && chatLinkVO.link != null) {
                return Objects.equals(link.getId(), chatLinkVO.link.getId());
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(link, type);
        }

        public ChatLinkVO(int type) {
            this.type = type;
        }

        /**
         * Link entries are always type 3, which lands in the default branch of convert.
         */
        public ChatLinkVO(ChatLinkGetListApi.ChatLinkDTO link) {
            this.link = link;
            this.type = 3;
        }

        public ChatLinkGetListApi.ChatLinkDTO getLink() {
            return link;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            return "ChatLinkVO{" +
                    "link=" + link +
                    ", type=" + type +
                    '}';
        }
    }
}
