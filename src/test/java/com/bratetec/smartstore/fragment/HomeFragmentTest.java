/*
 * Tests the home fragment's scan buttons inside FragmentTabs: the camera permission prompt, the
 * barcode scanner, and how a scanned code is routed to payment, door opening or a toast. home()
 * stores the tabs controller in a field that click, scan and answer all use, so it runs first in
 * each test. Prompts and results are answered by hand: answer() replies to the system's permission
 * request intent through the shadow activity, and scan() feeds a zxing result back as the
 * scanner's activity result. Door outcomes appear as text in a HUD dialog, which hud() finds by
 * walking each showing dialog's views.
 */
package com.bratetec.smartstore.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.activity.BarcodeScannerActivity;
import com.bratetec.smartstore.activity.BundMobileActivity;
import com.bratetec.smartstore.activity.FragmentTabs;
import com.bratetec.smartstore.activity.OrderConfirmActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTest {
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The extra in which the system's permission request intent lists the requested permission
     * names. answer() puts its results under the same key with NAMES changed to RESULTS.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private ActivityController<FragmentTabs> tabs;

    /** FragmentTabs with user 1001 signed in and valid WeChat tokens; returns once the returning sign-in has loaded the user. */
    private void home() throws Exception {
        tabs = signedInTabs();
    }

    private void click(int id) {
        // Finds the button inside the view of the fragment tagged home and clicks it.
        tabs.get().getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(id).performClick();
    }

    /** Taps 扫码开门 (camera granted); the scanner sends the code back as zxing's result. */
    private void scan(String code) {
        // Earlier started activities are cleared, so the next one read is the scanner launched by
        // this tap.
        shadowOf(tabs.get()).clearNextStartedActivities();
        click(R.id.btn_open_door);
        ShadowActivity.IntentForResult scanner = shadowOf(tabs.get()).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // CaptureManager.resultIntent builds the result intent a scanner returns, with the code as
        // its text and QR_CODE as its format. receiveResult delivers it as RESULT_OK to the
        // scanner's request.
        Intent data = CaptureManager.resultIntent(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null), null);
        shadowOf(tabs.get()).receiveResult(scanner.intent, Activity.RESULT_OK, data);
    }

    /** The user answers the system's permission request (0 granted, -1 denied). */
    private void answer(int result) {
        Intent req = shadowOf(tabs.get()).getNextStartedActivityForResult().intent;
        String[] p = req.getStringArrayExtra(NAMES);
        assertTrue(Arrays.asList(p).contains(Manifest.permission.CAMERA));
        int[] r = new int[p.length];
        Arrays.fill(r, result);
        // A grant is also recorded on the application shadow, so later permission checks pass and
        // the next tap can open the scanner.
        if (result == 0) shadowOf(app()).grantPermissions(p);
        // The reply echoes the names and gives one result per name, all with the same value.
        shadowOf(tabs.get()).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra(NAMES, p).putExtra(NAMES.replace("NAMES", "RESULTS"), r));
    }

    private static boolean shows(View v, String text) {
        // Depth-first: a TextView whose whole text equals the label matches, and groups are
        // searched child by child until the first hit.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private boolean hud(String label) {
        // Only dialogs still showing count, so a HUD that has already closed does not satisfy a
        // later wait.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && shows(d.getWindow().getDecorView(), label)) return true;
        return false;
    }

    @Test
    public void scanAsksCameraThenRoutesByCode() throws Exception {
        home();
        // no camera permission yet: the system asks; a refusal shows the permission notice
        click(R.id.btn_pay);
        answer(-1);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "缺少必要的权限，请在系统设置中为本应用开启相应权限。"));
        // The only started activity is the permission request, which has no component; no scanner
        // was opened after the refusal.
        assertNull(shadowOf(tabs.get()).getNextStartedActivity().getComponent()); // only the permission request
        // granted: the scanner opens
        click(R.id.btn_pay);
        answer(0);
        assertEquals(BarcodeScannerActivity.class.getName(), shadowOf(tabs.get()).getNextStartedActivity().getComponent().getClassName());

        // A payment URL with order_no starts OrderConfirmActivity, with that number as the
        // order_no extra.
        scan("https://shop.example/payment/index/index?order_no=SO20190001");
        Intent pay = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("SO20190001", pay.getStringExtra("order_no"));

        // Codes that are neither payment URLs nor door codes end in toasts, and the C01 scenekey
        // and plain text each give their own message.
        scan("https://shop.example/scenekey/4@C01");
        assertEquals("领用代金券功能暂未开启～", ShadowToast.getTextOfLatestToast());
        scan("hello");
        assertEquals("扫码主要用于开门或支付！", ShadowToast.getTextOfLatestToast());

        // Door codes end in a HUD: an unknown code shows the invalid-code text, and S1001 the
        // door-opened text.
        scan("https://shop.example/scenekey/1@NOPE");
        waitFor(() -> hud("无效的开门二维码"));
        scan("https://shop.example/scenekey/1@S1001");
        waitFor(() -> hud("门已打开"));
    }

    @Test
    public void doorWithoutMobileBindsFirstThenOpens() throws Exception {
        home();
        shadowOf(app()).grantPermissions(PERMS);
        // With the mobile cleared, the door code is not sent; the fragment starts
        // BundMobileActivity with from set to open_door instead.
        app().getUserInfo().setMobile(null);
        scan("https://shop.example/scenekey/1@S1001");
        Intent bind = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(BundMobileActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("open_door", bind.getStringExtra("from"));
        // leaving the binding screen tells 首页 the door stays shut
        BundMobileActivity b = Robolectric.buildActivity(BundMobileActivity.class, bind).setup().get();
        b.mToolbar.navigationButton.performClick();
        assertTrue(b.isFinishing());
        assertEquals("您取消了绑定手机号，无法开门", ShadowToast.getTextOfLatestToast());
        // once a mobile is bound, coming back to 首页 sends the held door request
        app().getUserInfo().setMobile("13800138000");
        // pause then resume runs the fragment's resume path, where the held door request goes out
        // now that a mobile is set.
        tabs.pause().resume();
        waitFor(() -> hud("门已打开"));
    }

    @Test
    public void scannerStarts() throws Exception {
        home();
        shadowOf(app()).grantPermissions(PERMS);
        click(R.id.btn_pay);
        // Permissions are already granted, so the tap starts the scanner directly, and its layout
        // holds a DecoratedBarcodeView.
        Intent i = shadowOf(tabs.get()).getNextStartedActivity();
        BarcodeScannerActivity s = Robolectric.buildActivity(BarcodeScannerActivity.class, i).setup().get();
        assertTrue(s.findViewById(R.id.zxing_barcode_scanner) instanceof DecoratedBarcodeView);
    }
}
