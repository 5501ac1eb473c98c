// Stand-in for the Facebook Android SDK (not served here): a plain button whose click reports a cancelled sign-in.
package com.facebook.login.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private final List<String> permissions = new ArrayList<>();
    private Fragment fragment;
    private FacebookCallback<LoginResult> callback;
    private View.OnClickListener outsideListener;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (TextUtils.isEmpty(getText()))
            setText("Facebook");
        // The app's own click listener runs first; then the sign-in, which is not available here,
        // is reported as cancelled.
        super.setOnClickListener(view -> {
            if (outsideListener != null)
                outsideListener.onClick(view);
            if (callback != null)
                callback.onCancel();
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        outsideListener = listener;
    }

    /**
     * Stored but never read; the SDK requests these permissions at log-in.
     */
    public void setPermissions(List<String> permissions) {
        this.permissions.clear();
        if (permissions != null)
            this.permissions.addAll(permissions);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * callbackManager is ignored; the SDK registers the callback with it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
