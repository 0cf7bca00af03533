/*
 * Base for fragments that inflate getLayoutId() and then bind the inflated view through the static
 * bind(View) of the binding class found by BaseActivity.makeBinding. initView and initData run in
 * that order once the view exists; the loading helpers forward to the host activity's dialog.
 */
package com.melvavel.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melvavel.base.activity.BaseActivity;

public abstract class BaseFragment<VB> extends Fragment {

    public VB binding;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        binding = BaseActivity.makeBinding(getClass(), "bind", View.class, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    public void showLoading(String message) {
        // Does nothing when the host is not a BaseActivity or the fragment is detached, since
        // getActivity() is then null.
        if (getActivity() instanceof BaseActivity) ((BaseActivity<?>) getActivity()).showLoadingDialog(message);
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity<?>) getActivity()).hideDialog();
    }
}
