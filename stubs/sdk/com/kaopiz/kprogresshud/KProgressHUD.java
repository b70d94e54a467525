// Stand-in for the KProgressHUD library: a dialog with a small dark rounded box holding a spinner (SpinView) or a custom view, and a label.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style { SPIN_INDETERMINATE }

    private final Dialog dialog;
    private final FrameLayout content;
    private final TextView label;

    private KProgressHUD(Context context) {
        float dp = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC222222);
        background.setCornerRadius(10 * dp);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackground(background);
        int padding = (int) (16 * dp);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth((int) (100 * dp));
        content = new FrameLayout(context);
        content.addView(new SpinView(context), new FrameLayout.LayoutParams((int) (40 * dp), (int) (40 * dp)));
        box.addView(content);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, (int) (8 * dp), 0, 0);
        label.setVisibility(View.GONE);
        box.addView(label);
        // Theme_Panel: a floating window sized to its content, without frame, title or dim.
        dialog = new Dialog(context, android.R.style.Theme_Panel);
        dialog.setContentView(box);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** The spinner SpinView, shown from the start, is the only style. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        label.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public KProgressHUD setCustomView(View view) {
        content.removeAllViews();
        content.addView(view);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /** Passed on to the view shown now when it is a spinner (Indeterminate). */
    public KProgressHUD setAnimationSpeed(int speed) {
        View view = content.getChildAt(0);
        if (view instanceof Indeterminate) {
            ((Indeterminate) view).setAnimationSpeed(speed);
        }
        return this;
    }

    public KProgressHUD setDimAmount(float amount) {
        dialog.getWindow().setDimAmount(amount);
        return this;
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
