/*
 * A RelativeLayout that inflates an icon, a text and a button from a fixed layout into itself and
 * hands those views out, so callers can fill in the icon, the message and the button action.
 */
package com.bratetec.smartstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetec.smartstore.R;

public class ErrorView extends RelativeLayout {

    private ImageView iconView;
    private TextView textView;
    private Button button;

    public ErrorView(Context context) {
        super(context);
        initViews();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * This four-argument RelativeLayout constructor exists from API 21 on.
     */
    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // attachToRoot is true, so the layout's views become children of this view. Every
        // constructor calls this, so the getters return the found views right after construction.
        LayoutInflater.from(getContext()).inflate(R.layout.view_error, this, true);
        iconView = findViewById(R.id.icon);
        textView = findViewById(R.id.text);
        button = findViewById(R.id.button);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTextView() {
        return textView;
    }

    public Button getButton() {
        return button;
    }

}
