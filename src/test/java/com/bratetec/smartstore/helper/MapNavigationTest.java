/*
 * Checks the geo URI that openGeoUri builds and starts. The package argument becomes the intent's
 * package. Each coordinate is written with at most six decimals, rounded, with no trailing zeros
 * and always with a dot. The label sits in parentheses after q=, and they are left empty for a
 * null label.
 */
package com.bratetec.smartstore.helper;

import android.app.Activity;
import android.content.Intent;

import com.bratetec.smartstore.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MapNavigationTest extends AppTest {
    @Test
    public void openGeoUriNumberFormat() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // at most six decimals, rounded, no trailing zeros
        MapNavigation.Navigator.openGeoUri(a, "com.tencent.map", 31.2304567, 121.5, "一号便利店");
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.map", intent.getPackage());
        assertEquals("geo:31.230457,121.5?q=31.230457,121.5(一号便利店)", intent.getData().toString());
        // also where the locale writes a decimal comma
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // In the German locale, 22.0 would normally print with a decimal comma; the URI must
            // still read 22 and 113.9535. With a null package, the intent is left unrestricted.
            MapNavigation.Navigator.openGeoUri(a, null, 22.0, 113.9535, null);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("geo:22,113.9535?q=22,113.9535()", shadowOf(a).getNextStartedActivity().getData().toString());
    }
}
