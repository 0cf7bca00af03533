package com.melvavel.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melvavel.base.activity.BaseActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the module's fragments: inflates getLayoutId(), makes `binding` through the static
 * bind(View) of the view binding class named as type argument, then calls initView() and
 * initData(). The loading dialog is the host BaseActivity's.
 */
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
        binding = bind(view);
        return view;
    }

    @SuppressWarnings("unchecked")
    private VB bind(View view) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getActualTypeArguments()[0] instanceof Class) {
                try {
                    Class<?> vb = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
                    return (VB) vb.getMethod("bind", View.class).invoke(null, view);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No view binding type argument on " + getClass());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    public void showLoading(String message) {
        if (getActivity() instanceof BaseActivity) ((BaseActivity<?>) getActivity()).showLoadingDialog(message);
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity<?>) getActivity()).hideDialog();
    }
}
