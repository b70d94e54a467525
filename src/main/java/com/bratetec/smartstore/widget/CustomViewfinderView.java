/*
 * Draws a barcode-scanner overlay each frame: four corner brackets on the framing rect, a dimming
 * mask around it, and either the captured result bitmap or a moving gradient scan line plus dots
 * for possible result points. Points found since the last frame are drawn full size, then kept one
 * more frame at half size and half opacity. It reuses the parent's framingRect,
 * previewFramingRect, paint and point lists, and redraws the frame area about every 16 ms to
 * animate.
 */
package com.bratetec.smartstore.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomViewfinderView extends ViewfinderView {

    /**
     * Fraction of each frame side that a corner bracket leg covers. At 0.2, a 500 px wide frame
     * gets 100 px horizontal legs.
     */
    public float cornerRatio = 0.2f;
    /**
     * 4 dp converted to pixels for the screen density, e.g. 8 px at density 2.
     */
    public float cornerThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    public int cornerColor = Color.WHITE;
    /**
     * Distance in pixels of the scan line below frame.top, advanced on each drawn frame.
     */
    public int scanLineOffset = 0;

    /** 扫描线条的厚度 */
    public float laserThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

    public float laserSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

    public LinearGradient gradient;

    /** 用于设置扫描线条对应渐变色的几个关键帧的位置 */
    public float[] gradientStops = new float[]{0f, 0.5f, 1f};

    /** 用于设置扫描线条对应渐变色的所以关键帧对应的颜色 */
    public int[] gradientColors = new int[]{0x00FFFFFF, Color.WHITE, 0x00FFFFFF};

    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas){
        refreshSizes();
        Rect frame = this.framingRect;
        Rect previewFrame = this.previewFramingRect;
        // Nothing is drawn, and no redraw is scheduled, until both rects are known.
        if (frame != null && previewFrame != null) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            paint.setColor(this.cornerColor);
            // Each corner takes two rects, one horizontal leg and one vertical leg, both
            // cornerThickness thick.
            canvas.drawRect(frame.left, frame.top, frame.left + frame.width() * this.cornerRatio, frame.top + this.cornerThickness, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + this.cornerThickness, frame.top + frame.height() * this.cornerRatio, paint);
            canvas.drawRect(frame.right - frame.width() * this.cornerRatio, frame.top, frame.right, frame.top + this.cornerThickness, paint);
            canvas.drawRect(frame.right - this.cornerThickness, frame.top, frame.right, frame.top + frame.height() * this.cornerRatio, paint);
            canvas.drawRect(frame.left, frame.bottom - this.cornerThickness, frame.left + frame.width() * this.cornerRatio, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - frame.height() * this.cornerRatio, frame.left + this.cornerThickness, frame.bottom, paint);
            canvas.drawRect(frame.right - frame.width() * this.cornerRatio, frame.bottom - this.cornerThickness, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - this.cornerThickness, frame.bottom - frame.height() * this.cornerRatio, frame.right, frame.bottom, paint);
            // The mask takes the result color while a result bitmap is shown and the normal mask
            // color otherwise. The four rects cover the areas above, left of, right of and below
            // the frame.
            paint.setColor(this.resultBitmap != null ? this.resultColor : this.maskColor);
            canvas.drawRect(0, 0, width, frame.top, paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
            canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
            canvas.drawRect(0, frame.bottom + 1, width, height, paint);
            if (this.resultBitmap != null) {
                this.paint.setAlpha(CURRENT_POINT_OPACITY);
                canvas.drawBitmap(this.resultBitmap, null, frame, this.paint);
            }
            else {
                // The int field absorbs the float speed by truncation: with a speed of 4.5,
                // offsets go 0, 4, 8, 12. Once the offset passes the frame height, it wraps back
                // to 0.
                this.scanLineOffset += this.laserSpeed;
                if(this.scanLineOffset > frame.height()) {
                    this.scanLineOffset = 0;
                }
                //设置扫描线的渐变效果
                gradient = new LinearGradient(frame.left, frame.top + this.scanLineOffset, frame.right, frame.top + this.scanLineOffset, gradientColors, gradientStops, Shader.TileMode.CLAMP);
                paint.setShader(gradient);
                //绘制扫描线条
                canvas.drawRect(frame.left, frame.top + this.scanLineOffset, frame.right, frame.top + this.scanLineOffset + this.laserThickness, paint);
                // The shader is cleared so later draws with this paint use plain colors again.
                paint.setShader(null);

                // Result points come in preview coordinates. For example, a 600 px frame over a
                // 1200 px preview scales by 0.5, so x = 400 lands at frame.left + 200.
                float scaleX = (float)frame.width() / (float)previewFrame.width();
                float scaleY = (float)frame.height() / (float)previewFrame.height();
                List<ResultPoint> resultPoints = this.possibleResultPoints;
                // Read before the swap below, so this holds the points from the previous frame.
                List<ResultPoint> lastPossibleResultPoints = this.lastPossibleResultPoints;
                int frameLeft = frame.left;
                int frameTop = frame.top;
                if (resultPoints.isEmpty()) {
                    // No new points means the next frame draws no faded ones.
                    this.lastPossibleResultPoints = null;
                }
                else {
                    // The list being filled is replaced with an empty one, and the current points
                    // become the last points for the next frame.
                    this.possibleResultPoints = new ArrayList<>(5);
                    this.lastPossibleResultPoints = resultPoints;
                    this.paint.setAlpha(CURRENT_POINT_OPACITY);
                    this.paint.setColor(this.resultPointColor);
                    Iterator<ResultPoint> pointIterator = resultPoints.iterator();
                    while(pointIterator.hasNext()) {
                        ResultPoint point = pointIterator.next();
                        canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft, (int) (point.getY() * scaleY) + frameTop, POINT_SIZE, this.paint);
                    }
                }
                if (lastPossibleResultPoints != null) {
                    this.paint.setAlpha(CURRENT_POINT_OPACITY / 2);
                    this.paint.setColor(this.resultPointColor);
                    Iterator<ResultPoint> pointIterator = lastPossibleResultPoints.iterator();
                    while(pointIterator.hasNext()) {
                        ResultPoint point = pointIterator.next();
                        canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft, (int) (point.getY() * scaleY) + frameTop, POINT_SIZE / 2.0f, this.paint);
                    }
                }
            }
            // Only the frame area is invalidated, about 60 times a second.
            this.postInvalidateDelayed(16L, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
