/*
 * Process-wide cache of one user's liked stickers and the sticker package list, loaded over HTTP
 * and broadcast to listeners. init resets the cache when the user changes. loadLikeEmoji fetches
 * pages of PAGE_SIZE, appends them to likeEmojis and marks the end when a page comes back short.
 * add and remove edit the list locally and notify both listener sets. Every broadcast walks a
 * snapshot copy, so a listener may unregister while being notified.
 */
package com.melvavel.im.chat.utils;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.BigEmojiPackageListApi;
import com.melvavel.im.chat.api.StickersCollectListApi;
import com.melvavel.im.chat.bean.BigEmojiPackage;
import com.melvavel.im.chat.bean.EmojiPackage;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

public class EmojiManage {
    /**
     * A page with fewer items than this marks the end of the liked list.
     */
    public static final int PAGE_SIZE = 20;
    private static final EmojiManage INSTANCE = new EmojiManage();
    /**
     * Weak keys: a listener with no other strong reference drops out without being removed, so
     * callers must keep their own reference.
     */
    private final Set<OnEmojiModifyListener> modifyListeners = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<OnGetLikeEmojiResult> likeListeners = Collections.newSetFromMap(new WeakHashMap<>());
    private final List<StickersBean> likeEmojis = new ArrayList<>();
    /**
     * Replaced rather than mutated, so lists returned by getBigEmojiPackages stay unaffected.
     */
    private List<BigEmojiPackage> bigEmojiPackages = new ArrayList<>();
    /**
     * Becomes true after a short page; later pages are then answered from the cache.
     */
    private boolean allLoaded;
    private String userUid;

    public interface OnEmojiModifyListener {
        void onPackageListChanged();

        void onEmojiChanged();
    }

    public interface OnGetLikeEmojiResult {
        void onAllLoaded(List<StickersBean> list);

        void onPageResult(List<StickersBean> list, boolean isFirst);

        void onListChanged(List<StickersBean> list);
    }

    public static EmojiManage getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String userUid) {
        // The same uid, including null twice, keeps the current cache untouched.
        if (Objects.equals(userUid, this.userUid)) return;
        this.userUid = userUid;
        likeEmojis.clear();
        allLoaded = false;
        bigEmojiPackages = new ArrayList<>();
    }

    public static List<EmojiPackage> getSimpleEmojiPackages() {
        List<EmojiPackage> list = new ArrayList<>();
        list.add(new EmojiPackage("emoji", R.drawable.e_01_grinning));
        return list;
    }

    /**
     * Builds on the simple list, so "like" is always the second package after "emoji".
     */
    public static List<EmojiPackage> getEmojiPackages() {
        List<EmojiPackage> list = getSimpleEmojiPackages();
        list.add(new EmojiPackage("like", android.R.drawable.btn_star_big_on));
        return list;
    }

    public List<BigEmojiPackage> getBigEmojiPackages() {
        // Returns a copy, so callers cannot change the cached list.
        return new ArrayList<>(bigEmojiPackages);
    }

    public void loadBigEmojiPackages(Utils.Consumer<Boolean> consumer) {
        HttpEngine.request(null, new BigEmojiPackageListApi(), new SimpleHttpCallback<HttpData<List<BigEmojiPackage>>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<List<BigEmojiPackage>> data) {
                List<BigEmojiPackage> list = data.getData() == null ? new ArrayList<>() : data.getData();
                // Compares ids in order, so a reorder counts as a change: [a, b] against [b, a] is
                // changed.
                boolean changed = !ids(list).equals(ids(bigEmojiPackages));
                bigEmojiPackages = list;
                // The consumer hears success before the listeners, even when nothing changed.
                consumer.accept(true);
                if (changed) for (OnEmojiModifyListener l : new ArrayList<>(modifyListeners)) l.onPackageListChanged();
            }

            @Override
            public void onFail(Exception e) {
                consumer.accept(false);
            }
        });
    }

    private static List<String> ids(List<BigEmojiPackage> packages) {
        List<String> ids = new ArrayList<>();
        for (BigEmojiPackage p : packages) ids.add(p.id);
        return ids;
    }

    public void addOnEmojiModifyListener(OnEmojiModifyListener listener) {
        modifyListeners.add(listener);
    }

    public void removeOnEmojiModifyListener(OnEmojiModifyListener listener) {
        modifyListeners.remove(listener);
    }

    public void addOnGetLikeEmojiResult(OnGetLikeEmojiResult listener) {
        likeListeners.add(listener);
    }

    public void removeOnGetLikeEmojiResult(OnGetLikeEmojiResult listener) {
        likeListeners.remove(listener);
    }

    public void loadLikeEmoji(int page) {
        // Page 1 always goes to the network, which lets a refresh reload everything. Later pages
        // after the end replay the whole cache through onAllLoaded instead.
        if (allLoaded && page > 1) {
            allLoaded();
            return;
        }
        StickersCollectListApi api = new StickersCollectListApi().setUserUid(userUid).setPage(page).setSize(PAGE_SIZE);
        HttpEngine.request(null, api, new SimpleHttpCallback<HttpData<List<StickersBean>>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<List<StickersBean>> data) {
                List<StickersBean> list = data.getData() == null ? new ArrayList<>() : data.getData();
                // Page 1 replaces the cache, so a refresh does not duplicate entries.
                if (page == 1) likeEmojis.clear();
                likeEmojis.addAll(list);
                // 20 items leaves more to fetch, and 7 items ends paging. A last page of exactly
                // 20 needs one more request returning 0 before this turns true.
                allLoaded = list.size() < PAGE_SIZE;
                // Each listener gets its own copy of only this page, flagged as first when page is
                // 1.
                for (OnGetLikeEmojiResult l : new ArrayList<>(likeListeners)) l.onPageResult(new ArrayList<>(list), page == 1);
            }

            @Override
            public void onFail(Exception e) {
                HttpExceptionHandler.handle(e);
                // On failure, listeners receive the cached list so far, the same signal as
                // reaching the end.
                allLoaded();
            }
        });
    }

    private void allLoaded() {
        // Hands every listener a fresh copy of the full cache.
        for (OnGetLikeEmojiResult l : new ArrayList<>(likeListeners)) l.onAllLoaded(new ArrayList<>(likeEmojis));
    }

    public void addLikeEmoji(StickersBean bean) {
        // New likes go to the front, so the newest appears first.
        likeEmojis.add(0, bean);
        likeChanged();
    }

    public void removeLikeEmoji(StickersBean bean, boolean notify) {
        // Matches by id, so every entry with that id is removed. Passing notify false lets a
        // caller skip the broadcast.
        likeEmojis.removeIf(s -> Objects.equals(s.getId(), bean.getId()));
        if (notify) likeChanged();
    }

    private void likeChanged() {
        for (OnGetLikeEmojiResult l : new ArrayList<>(likeListeners)) l.onListChanged(new ArrayList<>(likeEmojis));
        // Like listeners get the full list, while modify listeners get only a signal.
        for (OnEmojiModifyListener l : new ArrayList<>(modifyListeners)) l.onEmojiChanged();
    }
}
