/*
 * Checks which URIs each UriHandler kind accepts and what it extracts. Payment needs the
 * /payment/index/index path and an order_no query parameter. Door and coupon need a /scenekey/
 * path whose type before @ is 1 or 4 respectively, followed by a non-empty key. A rejected URI
 * must also leave getParams empty.
 */
package com.bratetec.smartstore.scheme;

import com.bratetec.smartstore.AppTest;

import org.junit.Test;

import static org.junit.Assert.*;

public class UriHandlerTest extends AppTest {
    private static final String H = "https://shop.example";

    @Test
    public void paymentNeedsItsPathAndOrderNo() {
        // A weixin: URI with the right path is accepted, and the extra x parameter does not stop
        // order_no from being read.
        UriHandler h = new PaymentUriHandler(app(), "weixin://any/payment/index/index?x=1&order_no=SO1");
        assertTrue(h.canHandle());
        assertEquals("SO1", h.getParams().get("order_no"));
        // A differently named query parameter or a shorter path is refused.
        assertFalse(new PaymentUriHandler(app(), H + "/payment/index/index?order=SO1").canHandle());
        assertFalse(new PaymentUriHandler(app(), H + "/payment/index?order_no=SO1").canHandle());
    }

    @Test
    public void doorTakesSceneType1WithAKey() {
        UriHandler h = new DoorUriHandler(app(), H + "/scenekey/1@ab/cd");
        assertTrue(h.canHandle());
        assertEquals("1", h.getParams().get("sceneType"));
        // Everything after the @ becomes the key, slashes included.
        assertEquals("ab/cd", h.getParams().get("sceneKey"));
        // Refused: an empty key, type 4, another path, and no path at all.
        for (String no : new String[]{"/scenekey/1@", "/scenekey/4@ab", "/other/1@ab", ""}) {
            h = new DoorUriHandler(app(), H + no);
            assertFalse(no, h.canHandle());
            assertTrue(no, h.getParams().isEmpty());
        }
    }

    @Test
    public void couponTakesSceneType4Only() {
        UriHandler h = new CouponUriHandler(app(), H + "/scenekey/4@C01");
        assertTrue(h.canHandle());
        // Coupon uses other keys than door: scenekey holds the type and scenevalue holds the key.
        assertEquals("4", h.getParams().get("scenekey"));
        assertEquals("C01", h.getParams().get("scenevalue"));
        for (String no : new String[]{"/scenekey/1@C01", "/scenekey/4@", "/coupon/4@C01"}) {
            h = new CouponUriHandler(app(), H + no);
            assertFalse(no, h.canHandle());
            assertTrue(no, h.getParams().isEmpty());
        }
    }
}
