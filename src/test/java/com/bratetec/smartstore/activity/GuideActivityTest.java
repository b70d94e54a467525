/*
 * Checks that the guide button on FragmentTabs opens GuideActivity, whose content contains the
 * scanning instruction, and that the toolbar's navigation button closes it again. No sign-in is
 * needed.
 */
package com.bratetec.smartstore.activity;

import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.widget.SSToolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideActivityTest extends AppTest {
    @Test
    public void guide() {
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        tabs.findViewById(R.id.btn_guide).performClick();
        GuideActivity a = Robolectric.buildActivity(GuideActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        // innerText gathers the text of the whole content view, so the phrase may sit in any child
        // view.
        assertTrue(shadowOf((android.view.View) a.findViewById(android.R.id.content)).innerText().contains("扫描门上的二维码"));
        ((SSToolbar) a.findViewById(R.id.toolbar)).navigationButton.performClick();
        assertTrue(a.isFinishing());
    }
}
