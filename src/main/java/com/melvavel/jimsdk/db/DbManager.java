/*
 * Stores contacts as Gson JSON strings in a private SharedPreferences file named contacts, keyed
 * by userId, behind a process-wide singleton. queryById, queryAll and insertOrReplace each reach
 * the file through sp, and a second insert with the same userId overwrites the first.
 */
package com.melvavel.jimsdk.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.melvavel.base.utils.GsonUtils;
import com.melvavel.jimsdk.db.entity.ContactEntity;

import java.util.ArrayList;
import java.util.List;

public class DbManager {
    private static final DbManager INSTANCE = new DbManager();
    private final ContactDao contactDao = new ContactDao();

    public static DbManager getInstance() {
        return INSTANCE;
    }

    public ContactDao contactDao() {
        return contactDao;
    }

    public static class ContactDao {
        private SharedPreferences sp() {
            return Utils.getApp().getSharedPreferences("contacts", Context.MODE_PRIVATE);
        }

        public ContactEntity queryById(String userId) {
            // A null id returns null without touching storage, and so does an id with no stored
            // entry.
            String json = userId == null ? null : sp().getString(userId, null);
            return json == null ? null : GsonUtils.getGson().fromJson(json, ContactEntity.class);
        }

        public List<ContactEntity> queryAll() {
            List<ContactEntity> list = new ArrayList<>();
            for (Object json : sp().getAll().values()) list.add(GsonUtils.getGson().fromJson((String) json, ContactEntity.class));
            return list;
        }

        public void insertOrReplace(ContactEntity contact) {
            // apply writes to disk asynchronously, but later reads through sp see the new value at
            // once.
            sp().edit().putString(contact.getUserId(), GsonUtils.getGson().toJson(contact)).apply();
        }
    }
}
