/*
 * Replaces the standard Toolbar content with an inflated layout holding a centered title and left
 * and right item containers, colored from its own XML attributes. Title setters write to that
 * title view, and a title that arrives during Toolbar's own construction is held until the layout
 * exists. The left and right containers each hold one replaceable item view. Setting a navigation
 * listener creates a back-arrow button as the left item on first use.
 */
package com.bratetec.smartstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratetec.smartstore.R;

public class SSToolbar extends Toolbar {

    private TextView titleView;
    private ViewGroup container;
    private ViewGroup leftItemsContainer;
    private ViewGroup rightItemsContainer;

    private View rightBarButtonItem;
    private View leftBarButtonItem;

    private int titleColor;
    private int backgroundResId;
    // A title from XML, which Toolbar's constructor sets before initView. No initializer, so the
    // value set during super() stays.
    private CharSequence xmlTitle;

    public ImageButton navigationButton;

    public SSToolbar(Context context) {
        this(context, null);
    }

    public SSToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Inflated without a parent and added with explicit params.
        View view = inflate(this.getContext(), R.layout.toolbar, null);
        titleView = view.findViewById(android.support.v4.R.id.title);
        container = view.findViewById(R.id.layout);
        leftItemsContainer = view.findViewById(R.id.leftBarButtonItems);
        rightItemsContainer = view.findViewById(R.id.rightBarButtonItems);

        // Reads the custom attributes from the XML; the TypedArray is recycled once the values are
        // read.
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.SSToolbarAttrs);
        // Defaults are a black title and a white background.
        titleColor = ta.getColor(R.styleable.SSToolbarAttrs_ssTitleColor, Color.BLACK);
        backgroundResId = ta.getResourceId(R.styleable.SSToolbarAttrs_ssBackground, R.color.white);
        view.setBackgroundResource(backgroundResId);
        titleView.setTextColor(titleColor);
        // Applies any title that Toolbar's constructor stored through setTitle before the layout
        // existed; null leaves the text empty.
        titleView.setText(xmlTitle);
        // MATCH_PARENT in both directions makes the inflated layout fill the toolbar.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(view, lp);

        ta.recycle();
    }

    @Override
    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null titleView means construction is still inside super(); the value is kept for
        // initView.
        if (titleView == null) {
            xmlTitle = title;
            return;
        }
        titleView.setText(title);
    }

    @Override
    public void setNavigationOnClickListener(View.OnClickListener listener) {
        // Creates the arrow button on first use. The same listener also goes on the left
        // container, so taps anywhere in that container reach it.
        ensureNavigationButton();
        navigationButton.setOnClickListener(listener);
        leftItemsContainer.setOnClickListener(listener);
    }

    public View getLeftBarButtonItem() {
        return leftBarButtonItem;
    }

    public void setLeftBarButtonItem(View view) {
        // Only the last view set here is removed. The new view is added with left, vertically
        // centered gravity.
        if (leftBarButtonItem != null) {
            leftItemsContainer.removeView(leftBarButtonItem);
        }
        leftBarButtonItem = view;
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        leftItemsContainer.addView(view, lp);
    }

    public void clearRightBarButtonItems() {
        // rightBarButtonItem still refers to the removed view, so getRightBarButtonItem keeps
        // returning it.
        rightItemsContainer.removeAllViews();
    }

    public View getRightBarButtonItem() {
        return rightBarButtonItem;
    }

    public void setRightBarButtonItem(View view) {
        if (rightBarButtonItem != null) {
            rightItemsContainer.removeView(rightBarButtonItem);
        }
        rightBarButtonItem = view;
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        rightItemsContainer.addView(view, lp);
    }

    private void ensureNavigationButton() {
        // The button is created once. If another left item later replaces it, the field still
        // holds the old button, and it is not added again. The padding values are pixels.
        if (null == navigationButton) {
            navigationButton = new ImageButton(getContext());
            navigationButton.setPadding(5, 5, 5, 5);
            navigationButton.setBackgroundResource(R.drawable.arrow_black);
            setLeftBarButtonItem(navigationButton);
        }
    }
}
