/*
 * Shows a message dialog with a title, a close icon, a cancel button and a submit button,
 * configured through the nested Builder. Builder setters write straight into one dialog's fields.
 * The views are looked up in onCreate, and show then copies the stored texts, visibility flags and
 * listeners onto them. Unless a listener is set, a button cancels the dialog; the close icon
 * always does.
 */
package com.bratetec.smartstore.uicomponent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetec.smartstore.R;

public class MessageDialog extends Dialog {

    private String title;
    private String message;
    private String cancelText;
    private String submitText;
    private View.OnClickListener submitListener;
    private View.OnClickListener cancelListener;
    private Boolean submitVisible = true;
    private Boolean closeVisible = true;

    private ImageView closeIcon;
    private TextView titleView;
    private TextView messageView;
    private Button cancelButton;
    private Button submitButton;

    /**
     * Shared by the close icon and used as the default for both buttons. cancel() also dismisses
     * the dialog.
     */
    private View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MessageDialog.this.cancel();
        }
    };

    public MessageDialog(@NonNull Context context) {
        super(context);
        this.submitListener = defaultClickListener;
        this.cancelListener = defaultClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_custom_dailog);
        initViews();
    }

    private void initViews() {
        closeIcon = findViewById(R.id.close_dailog);
        titleView = findViewById(R.id.dailog_title);
        messageView = findViewById(R.id.dailog_msg);
        cancelButton = findViewById(R.id.btn_cancel);
        submitButton = findViewById(R.id.btn_submit);
        closeIcon.setOnClickListener(defaultClickListener);
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so the views that bindData touches exist
        // only after this call.
        super.show();
        bindData(this);
    }

    private void bindData(MessageDialog dialog) {
        // Empty or null texts leave whatever the layout already shows.
        if (!TextUtils.isEmpty(dialog.title)) {
            dialog.titleView.setText(dialog.title);
        }
        if (!TextUtils.isEmpty(dialog.message)) {
            dialog.messageView.setText(dialog.message);
        }
        if (!TextUtils.isEmpty(dialog.cancelText)) {
            dialog.cancelButton.setText(dialog.cancelText);
        }
        if (!TextUtils.isEmpty(dialog.submitText)) {
            dialog.submitButton.setText(dialog.submitText);
        }
        // Hiding uses GONE, so the hidden view gives up its space in the layout.
        dialog.closeIcon.setVisibility(this.closeVisible ? View.VISIBLE : View.GONE);
        dialog.submitButton.setVisibility(this.submitVisible ? View.VISIBLE : View.GONE);
        dialog.cancelButton.setOnClickListener(dialog.cancelListener);
        dialog.submitButton.setOnClickListener(dialog.submitListener);
    }

    public static class Builder {

        /**
         * The Builder holds a single dialog from construction. build returns that same instance
         * each time, so setters called after build still change it before the next show.
         */
        private MessageDialog dialog;

        public Builder(Context context) {
            this.dialog = new MessageDialog(context);
        }

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            dialog.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            dialog.submitText = submitText;
            return this;
        }

        /**
         * Replacing the default means the button no longer cancels the dialog by itself; the given
         * listener must do that if needed.
         */
        public Builder setSubmitListener(View.OnClickListener submitListener) {
            dialog.submitListener = submitListener;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener cancelListener) {
            dialog.cancelListener = cancelListener;
            return this;
        }

        public Builder setSubmitVisible(Boolean show) {
            this.dialog.submitVisible = show;
            return this;
        }

        public Builder setCloseVisible(Boolean show) {
            this.dialog.closeVisible = show;
            return this;
        }

        public MessageDialog build() {
            return dialog;
        }

    }

}
