/*
 * Base for view-binding activities: onCreate creates the binding reflectively from the class's
 * generic type argument, shows its root view, then calls initView and onEvent in that order, so
 * subclasses can use mBinding in both. It also owns one lazily built, non-cancelable loading
 * dialog that is reused across calls and dismissed on destroy.
 */
package com.melvavel.base.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseActivity<VB> extends AppCompatActivity {

    public VB mBinding;
    private Dialog loadingDialog;

    public abstract void initView();

    public abstract void onEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = makeBinding(getClass(), "inflate", LayoutInflater.class, getLayoutInflater());
        try {
            // getRoot is looked up by reflection because VB is unbounded; any reflective failure
            // aborts creation with IllegalStateException.
            setContentView((View) mBinding.getClass().getMethod("getRoot").invoke(mBinding));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        initView();
        onEvent();
    }

    @SuppressWarnings("unchecked")
    public static <T> T makeBinding(Class<?> cls, String method, Class<?> argType, Object arg) {
        // Walks up from the runtime class until some superclass is declared with type arguments,
        // so a subclass of a subclass still finds the binding type; each Class argument is tried
        // for a method with the given name and single parameter, and arguments without it are
        // skipped.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) continue;
            for (Type t : ((ParameterizedType) type).getActualTypeArguments()) {
                if (!(t instanceof Class)) continue;
                try {
                    // invoke(null, ...) works only because the target method is static.
                    return (T) ((Class<?>) t).getMethod(method, argType).invoke(null, arg);
                } catch (NoSuchMethodException ignored) {
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No view binding type argument on " + cls);
    }

    public void click(View view, View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
    }

    public void showLoadingDialog(String message) {
        if (isFinishing()) return;
        // Built once and reused; later calls only change the text and show the same dialog again.
        if (loadingDialog == null) {
            LinearLayout box = new LinearLayout(this);
            box.setOrientation(LinearLayout.VERTICAL);
            // Padding values are raw pixels.
            box.setPadding(48, 48, 48, 48);
            box.addView(new ProgressBar(this));
            TextView text = new TextView(this);
            text.setId(android.R.id.message);
            box.addView(text);
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(box);
            loadingDialog.setCancelable(false);
        }
        TextView text = loadingDialog.findViewById(android.R.id.message);
        text.setText(message);
        // An empty or null message hides the text row, leaving only the spinner.
        text.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        loadingDialog.show();
    }

    public void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog window from outliving the activity.
        hideDialog();
        super.onDestroy();
    }
}
