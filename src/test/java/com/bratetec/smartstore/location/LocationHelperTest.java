/*
 * Drives LocationHelper on Robolectric's main looper, with a last-known GPS location set on the
 * shadow LocationManager, and counts the fixes delivered to a registered listener. fixesAfter
 * advances the looper's clock and returns the running total, so every assertion reads the count so
 * far. The test covers the default three-second period and that unregistering stops delivery. It
 * also checks that setting a plain option halts the client until start, and that stop ends
 * delivery.
 */
package com.bratetec.smartstore.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.bratetec.smartstore.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationHelperTest extends AppTest {
    private final List<BDLocation> fixes = new ArrayList<>();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    /**
     * Runs every main-looper task that falls due within the given seconds; with zero it runs only
     * what is already due.
     */
    private int fixesAfter(int seconds) {
        looper.idleFor(Duration.ofSeconds(seconds));
        return fixes.size();
    }

    @Test
    public void locationHelper() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(113.95);
        shadowOf((LocationManager) app().getSystemService("location")).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        BDAbstractLocationListener listener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                fixes.add(location);
            }
        };
        LocationHelper helper = new LocationHelper(app());
        helper.registerListener(listener);
        helper.start();
        // start delivers one fix at once, carrying the longitude of the last-known location.
        assertEquals(1, fixesAfter(0));
        assertEquals(113.95, fixes.get(0).getLongitude(), 1e-9);
        // the default options: a fix every 3 s
        assertEquals(1, fixesAfter(2));
        assertEquals(2, fixesAfter(1));
        helper.unregisterListener(listener);
        // After unregisterListener, three more seconds add nothing.
        assertEquals(2, fixesAfter(3));

        // an option of one fix only; setting it stops the client until started again
        helper.registerListener(listener);
        helper.setOption(new LocationClientOption());
        // Just after setOption, nothing is delivered even though the listener is registered again.
        assertEquals(2, fixesAfter(3));
        helper.start();
        // Nine seconds bring a single fix, where the default period would have given three.
        assertEquals(3, fixesAfter(9));

        helper.setOption(helper.buildDefaultOption());
        helper.start();
        // With the default option again, start delivers a fix immediately.
        assertEquals(4, fixesAfter(0));
        helper.stop();
        // After stop, nine seconds add nothing to the total of 4.
        assertEquals(4, fixesAfter(9));
    }
}
