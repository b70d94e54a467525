/*
 * Walks through face setup: opening FaceSettingActivity from the mine tab, the camera and storage
 * permission request, the CustomCameraActivity round trip, the upload and the switch to the
 * has-face layout. photo() writes a small real JPEG so that screens receiving a picPath can decode
 * and show it. answerPermissions() sends back a system permission result the way Robolectric
 * routes it, and shows() finds a dialog by its visible text. Further tests cover the delayed
 * hand-off to EntrustActivity when the screen is started from the door, the reset flow in
 * ResetFaceImageActivity that needs both an ID card and a face photo, and the camera's result
 * codes and file location.
 */
package com.bratetec.smartstore.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.StorePaths;
import com.bratetec.smartstore.uicomponent.AutoFitTextureView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FaceSettingActivityTest extends AppTest {
    /**
     * The order matters: answerPermissions() pairs these names with the results by position.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Intent photo() throws Exception {
        // A 40x40 bitmap compressed at quality 90 gives a valid JPEG; the file goes in the temp
        // directory, not under StorePaths.imageDir.
        File f = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().putExtra("picPath", f.getAbsolutePath());
    }

    private static boolean shows(Dialog d, String text) {
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText ignores whether the dialog is still showing, so isShowing must be
        // checked as well.
        return d.isShowing() && !found.isEmpty();
    }

    /** Answers the pending permission request as the system does. */
    private static void answerPermissions(ShadowActivity sa, int... results) {
        // Robolectric records a permission request as a started activity with the
        // request-permissions action; sending its result back delivers it to the activity's
        // permission callback.
        Intent request = sa.getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        sa.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** 我的 → 刷脸 → camera permission (denied, then granted) → camera → preview → upload → has-face layout. */
    @Test
    public void takesAndUploadsFacePhoto() throws Exception {
        signedIn();
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        tabs.<TabHost>findViewById(android.R.id.tabhost).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.btn_face).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(FaceSettingActivity.class.getName(), intent.getComponent().getClassName());

        FaceSettingActivity a = Robolectric.buildActivity(FaceSettingActivity.class, intent).setup().get();
        ShadowActivity sa = shadowOf(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutFaceNotSet).getVisibility());
        // Tapping next before any photo is taken only shows a toast asking for one.
        a.findViewById(R.id.nextStepBtn).performClick();
        assertEquals(a.getString(R.string.str_take_pic), ShadowToast.getTextOfLatestToast());

        View take = a.findViewById(R.id.takePhotoBtn);
        take.performClick();
        assertArrayEquals(PERMS, sa.getLastRequestedPermission().requestedPermissions);
        // With camera granted but storage denied, the activity shows the missing-permission dialog
        // and does not open the camera.
        answerPermissions(sa, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertTrue(shows(ShadowDialog.getLatestDialog(), "缺少必要的权限，请在系统设置中为本应用开启相应权限。"));
        assertNull(sa.getNextStartedActivity());

        take.performClick();
        answerPermissions(sa, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        Intent camera = sa.getNextStartedActivity();
        assertEquals(CustomCameraActivity.class.getName(), camera.getComponent().getClassName());
        // The default of true makes the assertion fail if the extra is missing, so the face camera
        // must set it to false explicitly.
        assertFalse(camera.getBooleanExtra("is_take_identification", true));

        // Result code 2 is what the camera returns for a face photo, as cameraReturnsPhotoByKind
        // shows.
        sa.receiveResult(camera, 2, photo());
        assertEquals(View.VISIBLE, a.findViewById(R.id.setting_step_re_take).getVisibility());
        assertNotNull(((ImageView) take).getDrawable());
        a.findViewById(R.id.nextStepBtn).performClick();
        waitFor(() -> a.findViewById(R.id.layoutFaceHasSet).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.layoutFaceNotSet).getVisibility());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Without the door flag nothing is started, even after 2 s, which is longer than the 1.5 s
        // entrust delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(sa.getNextStartedActivity());
    }

    /** From open door (startWithFlag): after the upload, EntrustActivity opens 1.5 s later. */
    @Test
    public void fromOpenDoorGoesOnToEntrust() throws Exception {
        signedIn();
        // Granting the permissions in advance skips the request, so the next activity started
        // after the tap is the camera.
        shadowOf(app()).grantPermissions(PERMS);
        FaceSettingActivity.Companion.startWithFlag(Robolectric.buildActivity(Activity.class).get(), true);
        FaceSettingActivity a = Robolectric.buildActivity(FaceSettingActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        a.findViewById(R.id.takePhotoBtn).performClick();
        ShadowActivity sa = shadowOf(a);
        sa.receiveResult(sa.getNextStartedActivity(), 2, photo());
        a.findViewById(R.id.nextStepBtn).performClick();
        waitFor(() -> a.findViewById(R.id.layoutFaceHasSet).getVisibility() == View.VISIBLE);
        // The hand-off fires at 1.5 s: nothing has started at 1.4 s, and EntrustActivity has
        // started after 100 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(sa.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(EntrustActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
    }

    /** Has-face layout → 重新设置 → ID card (code 1) and face (code 2) photos; submit needs both. */
    @Test
    public void resetFaceNeedsBothPhotos() throws Exception {
        // hasFace 1 makes FaceSettingActivity open on the has-face layout, where the reset entry
        // is.
        signedIn().setHasFace(1);
        FaceSettingActivity f = Robolectric.buildActivity(FaceSettingActivity.class).setup().get();
        f.findViewById(R.id.resetFaceView).performClick();
        ResetFaceImageActivity a = Robolectric.buildActivity(ResetFaceImageActivity.class,
                shadowOf(f).getNextStartedActivity()).setup().get();
        ShadowActivity sa = shadowOf(a);
        // Submit is the toolbar's right button; each tap checks for a missing photo, the ID card
        // first.
        View submit = a.mToolbar.getRightBarButtonItem();
        submit.performClick();
        assertEquals("请按示例，拍摄身份证照！", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.takeIdentiCard).performClick();
        Intent card = sa.getNextStartedActivity();
        assertTrue(card.getBooleanExtra("is_take_identification", false));
        // Result code 1 marks an ID card photo.
        sa.receiveResult(card, 1, photo());
        assertNotNull(((ImageView) a.findViewById(R.id.takeIdentiCard)).getDrawable());
        submit.performClick();
        assertEquals("请按示例，拍摄正面照！", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.to_take_pic).performClick();
        Intent face = sa.getNextStartedActivity();
        assertFalse(face.getBooleanExtra("is_take_identification", true));
        sa.receiveResult(face, 2, photo());
        assertNotNull(((ImageView) a.findViewById(R.id.to_take_pic)).getDrawable());
        submit.performClick();
        // With both photos present, submit goes ahead and shows the under-review dialog.
        assertTrue(shows(ShadowDialog.getLatestDialog(), "正在审核"));
    }

    /** The camera saves the shot under StorePaths.imageDir and answers 1 for the ID card, 2 for the face. */
    @Test
    public void cameraReturnsPhotoByKind() {
        for (boolean card : new boolean[]{true, false}) {
            Intent in = new Intent(app(), CustomCameraActivity.class).putExtra("is_take_identification", card);
            CustomCameraActivity c = Robolectric.buildActivity(CustomCameraActivity.class, in).setup().get();
            AutoFitTextureView tv = c.findViewById(R.id.textureView);
            // Calling the surface listener directly with a 480x640 surface starts the preview
            // setup without a real display.
            tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 480, 640);
            // the preview (640x480, turned upright) fits the screen at 3:4
            tv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            // A width of 1080 at 3:4 gives 1080 * 4 / 3 = 1440.
            assertEquals(1440, tv.getMeasuredHeight());
            c.findViewById(R.id.btn_take_picture).performClick();
            assertTrue(c.isFinishing());
            assertEquals(card ? 1 : 2, shadowOf(c).getResultCode());
            File pic = new File(shadowOf(c).getResultIntent().getStringExtra("picPath"));
            assertEquals(new File(StorePaths.imageDir), pic.getParentFile());
            // Only the directory, the .jpg suffix and the file's existence are checked, not its
            // name.
            assertTrue(pic.getName().endsWith(".jpg") && pic.exists());
        }
    }
}
