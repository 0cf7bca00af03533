/*
 * Supplies the emoji panel's ViewPager2 pages, one per package. Page 0 is the emoji grid, page 1
 * the liked-emoji page, and every later page a sticker page built from the BigEmojiPackage at that
 * index. Created pages are kept so that new package data or like changes can be pushed into the
 * pages already on screen.
 */
package com.melvavel.im.chat.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melvavel.im.chat.bean.BigEmojiPackage;
import com.melvavel.im.chat.bean.EmojiBean;
import com.melvavel.im.chat.bean.EmojiPackage;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.im.chat.fragment.BigEmojiFragment;
import com.melvavel.im.chat.fragment.EmojiFragment;
import com.melvavel.im.chat.fragment.LikeEmojiFragment;

import java.util.List;

public class EmojiFragmentAdapter extends FragmentStateAdapter {
    public List<EmojiPackage> packages;
    public EmojiFragmentAdapterListener listener;
    public EmojiFragment emojiFragment;
    /**
     * Sticker pages keyed by page position, created lazily on the first page past 1.
     */
    public SparseArray<BigEmojiFragment> bigEmojiFragments;
    public LikeEmojiFragment likeEmojiFragment;
    public interface EmojiFragmentAdapterListener {

        void onStickerClick(StickersBean bean);

        /**
         * @param view {@link View}点击的View
         * @param bean {@link EmojiBean}点击的表情
         */
        void onEmojiClick(View view, EmojiBean bean);

        /**
         * 点击关闭事件
         */
        void onClose();
    }

    public EmojiFragmentAdapter(@NonNull FragmentActivity fragmentActivity, EmojiFragmentAdapterListener listener, List<EmojiPackage> packages) {
        super(fragmentActivity);
        this.listener = listener;
        this.packages = packages;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        // Each creation overwrites the stored reference, so the fields point at the latest
        // fragment made for that page.
        switch (position) {
            case 0:
                emojiFragment = EmojiFragment.newInstance(position, listener);
                return emojiFragment;
            case 1:
                likeEmojiFragment = LikeEmojiFragment.newInstance(position, listener);
                return likeEmojiFragment;
            default:
                if (bigEmojiFragments == null) {
                    bigEmojiFragments = new SparseArray<>();
                }
                // Packages at index 2 and above must be BigEmojiPackage; any other type fails this
                // cast.
                BigEmojiFragment bigEmojiFragment = BigEmojiFragment.newInstance(position, ((BigEmojiPackage) packages.get(position)).getStickers(), listener);
                bigEmojiFragments.put(position, bigEmojiFragment);
                return bigEmojiFragment;
        }
    }

    public void updateBigEmojiPackages() {
        if (bigEmojiFragments == null) {
            return;
        }
        // With two packages or fewer there are no sticker pages to update.
        if (packages == null || packages.size() <= 2) {
            return;
        }
        for (int i = 0; i < bigEmojiFragments.size(); i++) {
            // 按已创建页面的位置更新，未创建的页面不在 SparseArray 中
            int position = bigEmojiFragments.keyAt(i);
            // Skips stored pages whose position is now past the list or no longer holds a sticker
            // package.
            if (position >= packages.size() || !(packages.get(position) instanceof BigEmojiPackage)) {
                continue;
            }
            bigEmojiFragments.valueAt(i).updatePackage((BigEmojiPackage) packages.get(position));
        }
    }

    public void refreshLikeFragment(int from) {
        // Does nothing until the liked page has been created.
        if (likeEmojiFragment != null) {
            likeEmojiFragment.refresh();
        }
    }
}
