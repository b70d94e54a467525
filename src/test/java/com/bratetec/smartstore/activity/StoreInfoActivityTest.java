/*
 * Covers the store info screen: its fields and map marker, navigation through the map apps the
 * package manager reports for a geo: intent, sharing to WeChat, and centering the map on the user
 * when the store has no coordinates. The first test reaches the screen by tapping the first row of
 * StorePagesActivity. Between two taps on the navigation button it changes the shadow package
 * manager, so the same screen is seen first with no map app and then with two. The second test
 * seeds a last known GPS location and a Store built from JSON with only an id and a name.
 */
package com.bratetec.smartstore.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baoyz.actionsheet.ActionSheet;
import com.bratetec.commons.service.v2.model.Store;
import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.wxapi.WXEntryActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreInfoActivityTest extends AppTest {
    private static ApplicationInfo appInfo(String pkg) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        return info;
    }

    @Test
    public void storeInfo() {
        StorePagesActivity pages = Robolectric.buildActivity(StorePagesActivity.class).setup().get();
        RecyclerView list = pages.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        // The first row opens the first store, 一号便利店, and its intent is the one the info screen is
        // built from.
        list.getChildAt(0).performClick();
        StoreInfoActivity a = Robolectric.buildActivity(StoreInfoActivity.class, shadowOf(pages).getNextStartedActivity()).setup().get();
        assertEquals("一号便利店", ((TextView) a.findViewById(R.id.storeNameView)).getText());
        assertEquals("广东省深圳市南山区科技路1号", ((TextView) a.findViewById(R.id.regionView)).getText());
        assertEquals("0755-00000001", ((TextView) a.findViewById(R.id.telePhoneView)).getText());
        // Overlay 0 is the store's marker, placed at the store's latitude.
        Marker marker = (Marker) a.getBaiduMap().getOverlays().get(0);
        assertEquals(22.5405, marker.getPosition().latitude, 1e-9);

        // no map app: a notice
        a.findViewById(R.id.navigationBtn).performClick();
        // With no app resolving the geo: intent, the tap shows a dialog; its message view is read
        // from the latest dialog.
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.dailog_msg);
        assertTrue(msg.getText().toString().contains("没有安装导航软件"));

        // two map apps: a sheet of both; Baidu Map gets the BD09LL point
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // Each map app is registered as a resolver for an ACTION_VIEW geo: intent in the default
        // category. The label shown for each app comes from nonLocalizedLabel.
        Intent geo = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT).setData(Uri.parse("geo:"));
        String[][] apps = {{"com.baidu.BaiduMap", "百度地图"}, {"com.tencent.map", "腾讯地图"}};
        for (String[] app : apps) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.applicationInfo = appInfo(app[0]);
            ri.nonLocalizedLabel = app[1];
            pm.addResolveInfoForIntent(geo, ri);
        }
        a.findViewById(R.id.navigationBtn).performClick();
        // The ActionSheet is a fragment added through a transaction, so the main looper is idled
        // before the sheet is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ActionSheet sheet = (ActionSheet) a.getSupportFragmentManager().findFragmentByTag("actionSheet");
        // Inside the sheet's content view, the first child holds one button per app in resolver
        // order. Index 0 is therefore 百度地图 and index 1 is 腾讯地图.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) sheet.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("腾讯地图", ((TextView) buttons.getChildAt(1)).getText());
        // a locale with a decimal comma still gives Baidu Map a point
        Locale locale = Locale.getDefault();
        // Locale.GERMANY writes decimals with a comma. Restoring the old default in finally keeps
        // the change from leaking into later tests, even when the click throws.
        Locale.setDefault(Locale.GERMANY);
        try {
            buttons.getChildAt(0).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        Intent nav = shadowOf(a).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", nav.getPackage());
        // The location parameter keeps dot decimals under the German locale: latitude 22.5405 and
        // longitude 113.9535 joined by a comma.
        assertEquals("22.5405,113.9535", nav.getData().getQueryParameter("location"));
        assertEquals("一号便利店", nav.getData().getQueryParameter("title"));

        // share: a mini program request to WeChat
        installWechat();
        a.findViewById(R.id.shareButton).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("com.bratetec.smartstore.wxapi.WXEntryActivity", share.getComponent().getClassName());
        // The share intent carries wx_type 2. The same intent is then fed to WXEntryActivity as
        // WeChat's answer.
        assertEquals(2, share.getIntExtra("wx_type", 0));
        // WeChat's answer to a share closes the entry activity, with no sign-in handling
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, share).setup().get().isFinishing());
        // getLatestToast stays null: nothing in this test, the share answer included, has shown a
        // toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void storeWithoutCoordinatesFramesTheUserOnly() {
        // Permissions and a last known GPS location are set before the activity is built, so the
        // location is already available when the screen asks for it.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.53);
        here.setLongitude(113.94);
        shadowOf((LocationManager) app().getSystemService("location")).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The JSON names only store_id and store_name, so the Store carries no coordinates of its
        // own.
        Store store = new Gson().fromJson("{\"store_id\": 4, \"store_name\": \"四号便利店\"}", Store.class);
        StoreInfoActivity a = Robolectric.buildActivity(StoreInfoActivity.class,
                new Intent(app(), StoreInfoActivity.class).putExtra("store", store)).setup().get();
        // the first fix, then the framing 300 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Idling 400 ms covers the 300 ms delay with room to spare. The map's target then sits on
        // the user's latitude, 22.53.
        assertEquals(22.53, a.getBaiduMap().getMapStatus().target.latitude, 1e-9);
    }
}
