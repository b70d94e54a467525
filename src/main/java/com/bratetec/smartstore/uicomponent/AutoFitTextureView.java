/*
 * Keeps a TextureView at a set width-to-height ratio by shrinking one side of the space the parent
 * offers. Until a ratio is set, it takes the full offered size.
 */
package com.bratetec.smartstore.uicomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the ratio that onMeasure keeps, e.g. the camera preview's width and height as shown.
     */
    public void setAspectRatio(int width, int height) {
        // Zero in either value switches the ratio off. requestLayout makes onMeasure run again
        // with the new values.
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Integer math picks the side that limits the fit. For example, 1080 by 1920 offered
            // at ratio 3:4 gives 1920*3/4 = 1440, which is wider than 1080, so the view measures
            // 1080 by 1080*4/3 = 1440.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }

}
