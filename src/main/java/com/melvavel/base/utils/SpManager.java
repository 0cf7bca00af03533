/*
 * Stores app settings in the private settings SharedPreferences file: plain values under fixed
 * keys, objects as JSON strings through the shared Gson, and per-chat timestamps under keys
 * suffixed with the chat id. Object getters return null when nothing was saved, and writes use
 * apply, which commits asynchronously.
 */
package com.melvavel.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.melvavel.base.http.api.GroupActiveConfigurationApi;
import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.model.BootInfo;

public class SpManager {
    private static final SpManager INSTANCE = new SpManager();

    public static boolean skipFileHelperRefresh;

    public static SpManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        // Looked up on every call through the application held by Utils, so Utils.init must have
        // run first.
        return Utils.getApp().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private <T> T read(String key, Class<T> type) {
        String json = sp().getString(key, null);
        return json == null ? null : GsonUtils.getGson().fromJson(json, type);
    }

    private void write(String key, Object value) {
        sp().edit().putString(key, GsonUtils.getGson().toJson(value)).apply();
    }

    public String getBaseUrl() {
        // Defaults to an empty string, which UploadManager cannot parse as a URL.
        return sp().getString("base_url", "");
    }

    public void putBaseUrl(String baseUrl) {
        sp().edit().putString("base_url", baseUrl).apply();
    }

    public LoginModel getLoginModel() {
        return read("login_model", LoginModel.class);
    }

    public void saveLoginModel(LoginModel model) {
        write("login_model", model);
    }

    public UserInfoApi.UserInfo getUserInfo() {
        return read("user_info", UserInfoApi.UserInfo.class);
    }

    public void saveUserInfo(UserInfoApi.UserInfo userInfo) {
        write("user_info", userInfo);
    }

    public BootInfo getBootInfo() {
        return read("boot_info", BootInfo.class);
    }

    public void saveBootInfo(BootInfo bootInfo) {
        write("boot_info", bootInfo);
    }

    public GroupActiveConfigurationApi.Result getGroupActiveConfiguration() {
        return read("group_active_configuration", GroupActiveConfigurationApi.Result.class);
    }

    public String getChatEnabled() {
        // Stored as a string, defaulting to the text true.
        return sp().getString("chat_enabled", "true");
    }

    public boolean isShowGroupMemberCount() {
        return sp().getBoolean("show_group_member_count", false);
    }

    public boolean isAllowViewMemberDetail() {
        return sp().getBoolean("allow_view_member_detail", false);
    }

    public boolean isChatUpFileEnabled() {
        return sp().getBoolean("chat_up_file", false);
    }

    public boolean isFileMenuEnabled() {
        return sp().getBoolean("file_menu", true);
    }

    public boolean isImageMenuEnabled() {
        return sp().getBoolean("image_menu", true);
    }

    /**
     * Size limit kept as a string, empty when unset.
     */
    public String getMaxFileSizeMb() {
        return sp().getString("max_file_size_mb", "");
    }

    public long getCanMsgTime(String chatId) {
        // Keys are built per chat, for example can_msg_time_abc for chat abc; 0 means nothing was
        // stored.
        return sp().getLong("can_msg_time_" + chatId, 0);
    }

    public void saveCanMsgTime(String chatId, long time) {
        sp().edit().putLong("can_msg_time_" + chatId, time).apply();
    }

    public void saveLastSendTime(String chatId, long time) {
        sp().edit().putLong("last_send_time_" + chatId, time).apply();
    }

    /**
     * Compares the time since the last saved send with send_interval_ms, default 1000: a last send
     * at 10000 and a current time of 10600 give 600, so false; a chat never saved has last 0 and
     * passes.
     */
    public boolean canSendMessage(String chatId) {
        long last = sp().getLong("last_send_time_" + chatId, 0);
        return System.currentTimeMillis() - last >= sp().getLong("send_interval_ms", 1000);
    }
}
