/*
 * Builds each custom widget from the app's layouts, or from an AttributeSet made with Robolectric
 * where no layout uses it, and checks its attributes and setters. inflate uses the application
 * context with no parent. set writes private fields by reflection on the class passed, and is used
 * to give ViewfinderView its frame rectangles. find searches a view tree by exact class name to
 * reach the HUD's spinner. Most views here are measured or drawn directly; MultiSwipeRefreshLayout
 * and the HUD run inside a real activity or dialog window.
 */
package com.bratetec.smartstore.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.helper.LoadingHud;
import com.bratetec.smartstore.uicomponent.AutoFitTextureView;
import com.bratetec.smartstore.uicomponent.MultiSwipeRefreshLayout;
import com.bratetec.smartstore.uicomponent.MyView;
import com.bratetec.smartstore.uicomponent.TabIndicator;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each view from the app's layouts (or XML attributes where no layout uses it) and its setters. */
public class CustomViewsTest extends AppTest {
    private View inflate(int layout) {
        // With a null root, the layout's top view is returned unattached, so its own layout_*
        // attributes are not applied.
        return LayoutInflater.from(app()).inflate(layout, null);
    }

    private static void set(Object o, Class<?> c, String field, Object value) throws Exception {
        // getDeclaredField sees only fields declared on c itself, so c must be the class that
        // declares the field, not a subclass.
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    @Test
    public void myViewReadsItsAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.exampleString, "abc")
                .addAttribute(R.attr.exampleColor, "#ff00ff00").addAttribute(R.attr.exampleDimension, "12px")
                .addAttribute(R.attr.exampleDrawable, "@drawable/dot_red").build();
        MyView v = new MyView(app(), attrs);
        assertEquals("abc", v.getExampleString());
        assertEquals(0xff00ff00, v.getExampleColor());
        // A value of 12px is 12 pixels at any screen density.
        assertEquals(12f, v.getExampleDimension(), 0);
        // The view registered itself as the drawable's callback when it loaded the drawable.
        assertSame(v, v.getExampleDrawable().getCallback());
        // made in code, with no text yet
        assertNull(new MyView(app()).getExampleString());
    }

    @Test
    public void tabIndicatorReadsTitleAndIcon() {
        TabIndicator v = new TabIndicator(app(), Robolectric.buildAttributeSet().addAttribute(R.attr.indicatorTitle, "首页").build());
        // Without indicatorIcon, the icon view has no drawable.
        assertNull(v.getIconView().getDrawable());
        v = new TabIndicator(app(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indicatorTitle, "首页").addAttribute(R.attr.indicatorIcon, "@drawable/ic_tab_home").build());
        assertEquals("首页", v.getTitleView().getText().toString());
        assertNotNull(v.getIconView().getDrawable());
        v.setTitleString("订单");
        assertEquals("订单", v.getTitleView().getText().toString());
    }

    @Test
    public void meSettingsItemViewFromMineLayout() {
        MeSettingsItemView v = inflate(R.layout.fragment_mine).findViewById(R.id.btn_tel);
        assertEquals("客服电话", v.getTitleTextView().getText().toString());
        // The status text comes from the tel string resource; both the icon and the dot start
        // hidden.
        assertEquals(app().getString(R.string.tel), v.getStatusTextView().getText().toString());
        assertEquals(View.GONE, v.getIconImageView().getVisibility());
        assertEquals(View.GONE, v.getStatusDotView().getVisibility());
        v.setShowStatusDot(true);
        assertEquals(View.VISIBLE, v.getStatusDotView().getVisibility());
    }

    @Test
    public void ssToolbarColoursTitleAndNavigation() {
        // The barcode-scanner toolbar shows a white title on a transparent bar, while the
        // order-confirm one shows black on white.
        SSToolbar t = inflate(R.layout.activity_barcode_scanner).findViewById(R.id.toolbar);
        TextView title = t.findViewById(android.support.v4.R.id.title);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) t.findViewById(R.id.layout).getBackground()).getColor());
        t = inflate(R.layout.activity_order_confirm).findViewById(R.id.toolbar);
        title = t.findViewById(android.support.v4.R.id.title);
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) t.findViewById(R.id.layout).getBackground()).getColor());

        t.setTitle("扫一扫");
        assertEquals("扫一扫", title.getText().toString());
        // a title from XML
        SSToolbar fromXml = new SSToolbar(app(), Robolectric.buildAttributeSet().addAttribute(R.attr.title, "门店").build());
        assertEquals("门店", ((TextView) fromXml.findViewById(android.support.v4.R.id.title)).getText().toString());
        int[] clicks = {0};
        // The one listener serves both the navigation button and the left bar-item area, so the
        // two clicks count 2.
        t.setNavigationOnClickListener(x -> clicks[0]++);
        t.navigationButton.performClick();
        t.findViewById(R.id.leftBarButtonItems).performClick();
        assertEquals(2, clicks[0]);
        t.setRightBarButtonItem(new View(app()));
        t.setRightBarButtonItem(new View(app()));
        // A second right item replaces the first, leaving one child in the container.
        assertEquals(1, ((ViewGroup) t.findViewById(R.id.rightBarButtonItems)).getChildCount());
    }

    @Test
    public void multiSwipeRefreshLayoutAsksShownChildren() {
        Activity a = Robolectric.setupActivity(Activity.class);
        a.setContentView(R.layout.fragment_order);
        MultiSwipeRefreshLayout s = a.findViewById(R.id.swiperefresh);
        // Until swipeable children are set, it reports that it can scroll up, which keeps a pull
        // from starting a refresh.
        assertTrue(s.canChildScrollUp());
        s.setSwipeableChildren(android.R.id.list, android.R.id.empty);
        assertFalse(s.canChildScrollUp());
        a.findViewById(android.R.id.list).setVisibility(View.GONE);
        a.findViewById(android.R.id.empty).setVisibility(View.GONE);
        // Hidden children are not asked; with none shown, it reports it can scroll up again.
        assertTrue(s.canChildScrollUp());
    }

    @Test
    public void autoFitTextureViewKeepsItsAspectRatio() throws Exception {
        AutoFitTextureView v = inflate(R.layout.activity_custom_camera).findViewById(R.id.textureView);
        // Both specs are EXACTLY, at 1080 by 1920.
        int w = MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), h = MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY);
        v.measure(w, h);
        // With no ratio set, the view takes the whole space; only the area is checked.
        assertEquals(1080 * 1920, v.getMeasuredWidth() * v.getMeasuredHeight());
        v.setAspectRatio(3, 4);
        v.measure(w, h);
        // At 3:4 and 1080 wide, the height is 1080 × 4 / 3 = 1440, which fits inside 1920.
        assertEquals(1080, v.getMeasuredWidth());
        assertEquals(1440, v.getMeasuredHeight());
        // With the specs swapped (1920 wide, 1080 high), the height limits: 1080 × 3 / 4 = 810
        // wide.
        v.measure(h, w);
        assertEquals(810, v.getMeasuredWidth());
        assertEquals(1080, v.getMeasuredHeight());
    }

    @Test
    public void viewfinderMovesItsScanLineInsideTheFrame() throws Exception {
        CustomViewfinderView v = inflate(R.layout.activity_barcode_scanner).findViewById(R.id.zxing_viewfinder_view);
        Canvas c = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        v.onDraw(c);
        // Before any framing rectangle exists, drawing leaves the scan line where it is.
        assertEquals(0, v.scanLineOffset);
        set(v, ViewfinderView.class, "framingRect", new Rect(50, 50, 250, 250));
        set(v, ViewfinderView.class, "previewFramingRect", new Rect(0, 0, 400, 400));
        v.onDraw(c);
        // One draw moves the line down by laserSpeed, truncated to int.
        assertEquals((int) v.laserSpeed, v.scanLineOffset);
        // The frame runs from 50 to 250, which is 200 px high; from 199 the next step is expected
        // to pass its end, so the offset starts again at 0.
        v.scanLineOffset = 199;
        v.onDraw(c);
        assertEquals(0, v.scanLineOffset);
    }

    private static View find(View v, String className) {
        // The exact class-name match skips subclasses. The search is depth-first, and the first
        // match is returned.
        if (v.getClass().getName().equals(className)) return v;
        // The loop descends only into ViewGroups; for a plain View its condition fails at once,
        // and null is returned when nothing matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), className);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void hudSpinnerTurnsAtTheSpeedGivenAndStopsWhenDismissed() {
        KProgressHUD hud = LoadingHud.createLoadingHud(Robolectric.setupActivity(Activity.class));
        View spinner = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "com.kaopiz.kprogresshud.SpinView");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the HUD's pending work so the spinner is shown and animating before the timing
        // starts.
        looper.idle();
        shadowOf(spinner).clearWasInvalidated();
        looper.idleFor(Duration.ofMillis(40));
        // No redraw within 40 ms, and one at 41 ms: the next frame falls due 41 ms after the last.
        assertFalse(shadowOf(spinner).wasInvalidated());
        looper.idleFor(Duration.ofMillis(1));
        assertTrue(shadowOf(spinner).wasInvalidated());
        hud.dismiss();
        // After dismiss, one more 41 ms step lets any already-posted frame run before the flag is
        // cleared; the following 500 ms must bring no redraw.
        looper.idleFor(Duration.ofMillis(41));
        shadowOf(spinner).clearWasInvalidated();
        looper.idleFor(Duration.ofMillis(500));
        assertFalse(shadowOf(spinner).wasInvalidated());
    }
}
