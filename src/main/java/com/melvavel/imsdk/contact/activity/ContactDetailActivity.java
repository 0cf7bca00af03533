/*
 * Shows one contact's name, avatar and disabled flag. It draws first from the local contact table
 * and then from a network detail request. Each time data is drawn, the activity result is set to
 * RESULT_OK with the same values, so the caller gets the latest data whenever this screen closes.
 */
package com.melvavel.imsdk.contact.activity;

import android.content.Intent;
import android.view.View;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.imsdk.contact.api.FriendDetailApi;
import com.melvavel.imsdk.contact.databinding.ActivityContactDetailBinding;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.imageloader.ImageLoader;

public class ContactDetailActivity extends BaseActivity<ActivityContactDetailBinding> {
    public String userId;

    @Override
    public void initView() {
        // The user id comes only from the "userId" extra and is used for both the cache lookup and
        // the request.
        userId = getIntent().getStringExtra("userId");
        mBinding.tvUserId.setText(userId);
        ContactEntity cached = DbManager.getInstance().contactDao().queryById(userId);
        // A cached row appears at once when present. A null row leaves the fields blank until the
        // network answer.
        if (cached != null) showContact(cached);
    }

    @Override
    public void onEvent() {
        click(mBinding.ivBack, v -> finish());
        // A successful response with data redraws over the cached values. With no data, or on
        // failure, the cached view stays.
        HttpEngine.request(this, new FriendDetailApi().setUserId(userId).setSource(0), new SimpleHttpCallback<HttpData<ContactEntity>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<ContactEntity> result) {
                if (result.getData() != null) showContact(result.getData());
            }
        });
    }

    public void showContact(ContactEntity contact) {
        mBinding.tvName.setText(contact.getNickNameOrRemark());
        mBinding.tvDisabled.setVisibility(contact.isStatusDisabled() ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().load(contact.getAvatar()).into(mBinding.ivAvatar);
        // The result extras are "userId", "avatar", "nickOrRemark" and "isDisabled". Each later
        // call replaces the earlier result.
        setResult(RESULT_OK, new Intent().putExtra("userId", userId).putExtra("avatar", contact.getAvatar())
                .putExtra("nickOrRemark", contact.getNickNameOrRemark()).putExtra("isDisabled", contact.isStatusDisabled()));
    }
}
