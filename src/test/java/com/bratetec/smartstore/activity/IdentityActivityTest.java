/*
 * Covers real-name identity: the form reached from the mine tab, which is submitted to the server
 * and then shown masked, and the validation rules of IdentityActivity.Form tested directly. Form
 * takes a user id, a name and an ID number; validate() fills getErrors(), keyed real_name or
 * identity_num, with one message per failing field.
 */
package com.bratetec.smartstore.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class IdentityActivityTest extends AppTest {

    /** 我的 → 实名认证 → form → app/user/update_identity → masked read-only view. */
    @Test
    public void submitsIdentityAndShowsItMasked() {
        signedIn();
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        tabs.<android.widget.TabHost>findViewById(android.R.id.tabhost).setCurrentTab(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.btn_identity).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(IdentityActivity.class.getName(), intent.getComponent().getClassName());

        IdentityActivity a = Robolectric.buildActivity(IdentityActivity.class, intent).setup().get();
        View submit = a.findViewById(R.id.btnUpdateIdentity);
        assertEquals(View.GONE, a.findViewById(R.id.layoutIdentityTrue).getVisibility());
        // The submit button stays disabled until both fields have text.
        assertFalse(submit.isEnabled());
        EditText name = a.findViewById(R.id.realNameViewET), id = a.findViewById(R.id.identityNumViewET);
        name.setText("张三");
        // Sixteen characters fit neither the 15- nor the 18-character form, so the form rejects
        // the number before any request is sent.
        id.setText("1101051949123100");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals("身份证号码不合格", ShadowToast.getTextOfLatestToast());

        id.setText("11010519491231002X");
        submit.performClick();
        waitFor(() -> a.findViewById(R.id.layoutIdentityTrue).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.layoutIdentityFalse).getVisibility());
        assertEquals("张三", ((TextView) a.findViewById(R.id.realNameViewTV)).getText().toString());
        // The first three and last three characters stay and the middle is replaced by stars,
        // while the full number is still stored in the user info.
        assertEquals("110***********02X", ((TextView) a.findViewById(R.id.identityNumViewTV)).getText().toString());
        assertEquals("11010519491231002X", app().getUserInfo().getIdentityNum());
    }

    @Test
    public void formRules() {
        // Each case fails exactly one field: an empty name, a space, a digit, full-width brackets,
        // an ID starting with 0, month 13, and 19 characters.
        String[][] cases = {
                {"", "11010519491231002X", "real_name", "姓名不能为空"},
                {"张 三", "11010519491231002X", "real_name", "姓名不能有空格"},
                {"张3", "11010519491231002X", "real_name", "姓名不能含有数字或者特殊字符"},
                {"张（三）", "11010519491231002X", "real_name", "姓名不能含有数字或者特殊字符"},
                {"张三", "01010519491231002X", "identity_num", "身份证号码不合格"},
                {"张三", "11010519491331002X", "identity_num", "身份证号码不合格"},
                {"张三", "11010519491231002X1", "identity_num", "身份证号码不合格"},
        };
        for (String[] c : cases) {
            IdentityActivity.Form form = new IdentityActivity.Form(1001, c[0], c[1]);
            assertFalse(c[0] + c[1], form.validate());
            assertEquals(c[0] + c[1], 1, form.getErrors().size());
            assertEquals(c[3], form.getErrors().get(c[2]));
        }
        // The 18- and 15-character forms, lower-case x; a later run clears the earlier errors.
        IdentityActivity.Form form = new IdentityActivity.Form(1001, "", "1");
        assertFalse(form.validate());
        // Year 2000 in the 18-character form, and the two-digit year 49 in the 15-character form.
        for (String id : new String[]{"11010520001231002x", "110105491231002"}) {
            // The setters replace both fields before every run; "Li" shows that Latin letters pass
            // the name check.
            form.setRealName("Li");
            form.setIdentityNum(id);
            assertTrue(id, form.validate());
            assertTrue(form.getErrors().isEmpty());
        }
    }
}
