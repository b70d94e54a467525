/*
 * Drives BundMobileActivity, where a signed-in user binds a mobile number with an SMS code. open()
 * starts the screen for user 1001 with the mobile cleared and a chosen hasFace and caller extra.
 * sendCode() fills in the fixed number and waits until the ApiServer has recorded a code for it,
 * and bind() enters a code and taps the bind button. bindFrom() chains all three and returns the
 * screen the activity started as it finished. The tests cover input checks, the 60 s resend
 * countdown, wrong-code handling, routing by caller and the phone-number rule.
 */
package com.bratetec.smartstore.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetec.commons.service.v2.model.UserInfo;
import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BundMobileActivityTest extends AppTest {
    private static final String MOBILE = "13912345678";
    private BundMobileActivity a;

    /** Opens the screen as its callers do, for signed-in user 1001 without a mobile yet. */
    private TextView open(String from, int hasFace) {
        UserInfo user = signedIn();
        user.setMobile(null);
        // hasFace only affects routing after the bind: for open_door, 0 leads on to face setup and
        // 1 just closes.
        user.setHasFace(hasFace);
        Intent i = new Intent(app(), BundMobileActivity.class);
        if (from != null) i.putExtra("from", from);
        a = Robolectric.buildActivity(BundMobileActivity.class, i).setup().get();
        return a.findViewById(R.id.sendCode);
    }

    private String sendCode(TextView send) {
        ((EditText) a.findViewById(R.id.mobileEdit)).setText(MOBILE);
        send.performClick();
        // The code is read back from the server instead of being fixed, so the test binds with
        // whatever code the server issued.
        waitFor(() -> server.lastSmsCode(MOBILE) != null);
        return server.lastSmsCode(MOBILE);
    }

    private void bind(String code) {
        ((EditText) a.findViewById(R.id.codeEdit)).setText(code);
        a.findViewById(R.id.bundBtn).performClick();
    }

    /** Binds from the given caller and returns the screen started next (null if none). */
    private Intent bindFrom(String from, int hasFace) {
        bind(sendCode(open(from, hasFace)));
        waitFor(a::isFinishing);
        // The next screen is taken from the application because the activity starts it while
        // finishing; null means the screen simply closed.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void bindsMobileWithSmsCode() {
        TextView send = open("identity_bund", 0);
        EditText mobile = a.findViewById(R.id.mobileEdit);
        send.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        mobile.setText("1391234567");
        send.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        String code = sendCode(send);
        // The countdown may already have ticked once by the time it is read, so both 60s and 59s
        // are accepted.
        assertTrue(send.getText().toString().matches("(60|59)s"));
        assertFalse(send.isEnabled());

        // A five-digit code leaves the bind button disabled, so no request goes out; a six-digit
        // wrong code enables it and the server answers with an error toast.
        bind("12345");
        assertFalse(a.findViewById(R.id.bundBtn).isEnabled());
        // Picks a six-digit code that is sure to differ from the one the server issued.
        bind(code.equals("000000") ? "111111" : "000000");
        assertTrue(a.findViewById(R.id.bundBtn).isEnabled());
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        bind(code);
        waitFor(a::isFinishing);
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MOBILE, app().getUserInfo().getMobile());
        // identity not verified yet: on to the identity form
        assertEquals(IdentityActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // Once 60 s of looper time pass, the countdown ends and the send button is restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void routesByFrom() {
        // open door without a face: face setup, flagged for the door
        Intent face = bindFrom("open_door", 0);
        assertEquals(FaceSettingActivity.class.getName(), face.getComponent().getClassName());
        assertTrue(face.getBooleanExtra("is_from_opendoor", false));
        // open door with a face: back to the door
        assertNull(bindFrom("open_door", 1));
        face = bindFrom("face_setting", 1);
        assertEquals(FaceSettingActivity.class.getName(), face.getComponent().getClassName());
        assertFalse(face.hasExtra("is_from_opendoor"));
        // after WeChat sign-in (no extras): just closes
        assertNull(bindFrom(null, 0));
    }

    @Test
    public void isValidPhoneTakesElevenDigitsWithKnownPrefixes() {
        // Valid numbers have 11 digits and one of the listed prefixes; the failing cases cover
        // nearby prefixes such as 154, 184, 179, 146 and 120, wrong lengths, a leading space and
        // non-digit characters.
        for (String ok : new String[]{"13012345678", "15912345678", "18012345678", "18512345678", "17812345678", "14712345678"})
            assertTrue(ok, BundMobileActivity.isValidPhone(ok));
        for (String bad : new String[]{"15412345678", "18412345678", "17912345678", "14612345678", "12012345678",
                "1381234567", "138123456789", " 13812345678", "18,12345678", "15a12345678"})
            assertFalse(bad, BundMobileActivity.isValidPhone(bad));
    }
}
