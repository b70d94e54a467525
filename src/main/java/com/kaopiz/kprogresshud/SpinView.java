/*
 * Indeterminate spinner image for the HUD that turns itself by redrawing at a fixed rotation step.
 * A runnable reposts itself while the view is attached, and onDraw rotates the canvas to the
 * current angle.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

class SpinView extends ImageView implements Indeterminate {

    private float rotation;
    private boolean spinning;
    /**
     * Milliseconds between frames; read at each repost, so a new speed applies from the next
     * frame.
     */
    private int frameDelay;
    private Runnable spinRunnable;


    public SpinView(Context context) {
        super(context);

        initSpinner();

    }

    private void initSpinner() {
        setImageResource(R.drawable.kprogresshud_spinner);
        frameDelay = 83;
        spinRunnable = new Runnable() {
            @Override
            public void run() {
                // 30 degrees every 83 ms gives 12 frames per turn, about one turn per second; the
                // wrap keeps rotation in [0, 360).
                rotation += 30;
                rotation = rotation < 360 ? rotation : rotation - 360;

                invalidate();

                if (spinning)
                    postDelayed(this, frameDelay);
            }
        };

    }


    @Override
    public void setAnimationSpeed(float speed) {
        // Higher speed shortens the delay: speed 2 gives 41 ms. Speed 0 gives Infinity, which the
        // int cast turns into Integer.MAX_VALUE.
        frameDelay = (int)(83/speed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotates about the centre before the image draws; integer division rounds the centre down
        // for odd sizes, so 45 px gives 22.
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        spinning = true;
        // Each attach starts the loop, and the first step runs on the next message.
        post(spinRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag ends the loop: a run already posted still draws once but does not
        // repost.
        spinning = false;
        super.onDetachedFromWindow();

    }
}
