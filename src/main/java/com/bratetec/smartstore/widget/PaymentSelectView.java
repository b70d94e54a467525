/*
 * Overlay that lists one radio row per payment type from PayHandler.PaymentType.listTypes, built
 * once at construction. Only one row stays checked because setPaymentType sets every row's state
 * from its tag. A row tap checks that row, then notifies the listener, then hides the overlay; a
 * tap elsewhere on the root hides it without a choice.
 */
package com.bratetec.smartstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.bratetec.smartstore.R;
import com.bratetec.smartstore.payment.PayHandler;

/**
 * Payment type picker overlay: one radio row per PayHandler.PaymentType. Choosing a row checks it,
 * reports its type and hides the view. Tapping the root only hides it.
 */
public class PaymentSelectView extends RelativeLayout {

    public interface PaymentSelectListener {
        void onPaymentSelected(PaymentSelectView view, String paymentType);
    }

    private ViewGroup paymentListView;
    private PaymentSelectListener listener;

    public PaymentSelectView(Context context) {
        super(context);
        initViews();
    }

    public PaymentSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PaymentSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_payment_select, this, true);
        paymentListView = findViewById(R.id.paymentListView);
        // 32 dp in pixels: at density 3 this is 96 px, giving 24 px of padding above and below the
        // row and between the icon and the text.
        int iconSize = (int) (32 * getResources().getDisplayMetrics().density);
        for (final PayHandler.PaymentType type : PayHandler.PaymentType.listTypes(getContext())) {
            RadioButton row = new RadioButton(getContext());
            // The tag holds the type string that setPaymentType compares against.
            row.setTag(type.type);
            row.setText(type.name);
            row.setTextSize(15);
            row.setPadding(0, iconSize / 4, 0, iconSize / 4);
            // setCompoundDrawables draws the icon at its bounds, so the bounds must be set first.
            type.icon.setBounds(0, 0, iconSize, iconSize);
            row.setCompoundDrawablePadding(iconSize / 4);
            row.setCompoundDrawables(type.icon, null, null, null);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPaymentType(type.type);
                    if (listener != null) {
                        listener.onPaymentSelected(PaymentSelectView.this, type.type);
                    }
                    // Hidden after the listener call, so the listener still sees the overlay
                    // visible.
                    setVisibility(GONE);
                }
            });
            paymentListView.addView(row);
        }
        findViewById(R.id.paymentSelectRoot).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    /**
     * Checks the row of the given type and unchecks the others.
     */
    public void setPaymentType(String paymentType) {
        for (int i = 0; i < paymentListView.getChildCount(); i++) {
            RadioButton row = (RadioButton) paymentListView.getChildAt(i);
            // An unknown type unchecks every row; every child must be a RadioButton with a tag, as
            // initViews adds them.
            row.setChecked(row.getTag().equals(paymentType));
        }
    }

    /**
     * May be null, in which case row taps only check the row and hide the overlay.
     */
    public void setListener(PaymentSelectListener listener) {
        this.listener = listener;
    }
}
