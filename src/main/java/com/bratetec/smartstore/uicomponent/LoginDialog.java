/*
 * Title-less sign-in dialog whose only wired action, the WeChat button, is passed to the
 * LoginDialogListener given at construction.
 */
package com.bratetec.smartstore.uicomponent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import com.bratetec.smartstore.R;

/**
 * Asks the user to sign in. The WeChat button closes the dialog and hands over to the listener.
 */
public class LoginDialog extends Dialog {

    private LoginDialogListener listener;

    public LoginDialog(@NonNull Context context, LoginDialogListener listener) {
        super(context);
        // Must not be null, because the button calls it without a check.
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);
        // Outside taps do not close it; the back key is not blocked here.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_wechat_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is gone before the listener starts the login
                // flow.
                dismiss();
                listener.onLogin();
            }
        });
    }

    public interface LoginDialogListener {
        void onLogin();
    }
}
