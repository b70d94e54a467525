/*
 * Drives the order confirmation screen from loading a scanned order through coupon and payment
 * choice to the result panel. open() starts the screen through
 * OrderConfirmActivity.Companion.start from a throwaway host activity, then builds it from the
 * intent that start produced, so the screen gets the same extras a real launch passes. Coupons and
 * payment types are picked by tapping their views. serverOrderStatus then reads the order back
 * through the API, so each test can check what the screen's payment or cancellation left on the
 * server.
 */
package com.bratetec.smartstore.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bratetec.commons.service.v2.Services;
import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.widget.SelectCouponItemView;
import com.bratetec.smartstore.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderConfirmActivityTest extends AppTest {

    /** Opens the screen as the payment URI handler does, with the order number of a scanned code. */
    private OrderConfirmActivity open(String orderNo) {
        android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
        // start only records the intent on the host's shadow; nothing is launched, so the next
        // line builds the activity from that captured intent.
        OrderConfirmActivity.Companion.start(host, orderNo);
        return Robolectric.buildActivity(OrderConfirmActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static String text(OrderConfirmActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void waitShown(OrderConfirmActivity a, int id) {
        waitFor(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /**
     * Clicking couponView opens the coupon selector. Ticking the checkbox of the row with the
     * matching coupon id is expected to close the selector again, which the closing assertion
     * checks.
     */
    private void pickCoupon(OrderConfirmActivity a, int couponId) {
        a.findViewById(R.id.couponView).performClick();
        ViewGroup list = a.findViewById(R.id.couponListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            SelectCouponItemView row = (SelectCouponItemView) list.getChildAt(i);
            if (row.getData().getCouponId() == couponId) row.checkBox.performClick();
        }
        assertEquals(View.GONE, a.findViewById(R.id.couponSelectView).getVisibility());
    }

    /**
     * Queries order details for user 1001 straight through the API service, bypassing the screen,
     * and returns the status code the server holds for the order.
     */
    private int serverOrderStatus(String orderNo) throws Exception {
        return Services.api.Companion.getInstance(app()).getService()
                .appOrderDetails(1001, null, null, orderNo).execute().body().getData().getOrderInfo().getOrderStatus();
    }

    @Test
    public void wechatPayLeftUnpaidCancelsTheOrder() throws Exception {
        signedIn();
        installWechat();
        OrderConfirmActivity a = open("SO20190001");
        waitShown(a, R.id.orderInfoView);
        // The order amount and the payable amount are formatted differently, ¥10.5 and ¥10.50.
        // With no coupon picked, the payable equals the order amount.
        assertEquals("¥10.5", text(a, R.id.orderAmountTextView));
        assertEquals("¥10.50", text(a, R.id.payAmountTextView));
        assertEquals("可用2张", text(a, R.id.couponCountView));
        assertEquals("微信支付", text(a, R.id.paymentTypeTextView));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.orderGoodsListView)).getChildCount());

        a.findViewById(R.id.submitBtn).performClick();
        Intent[] wx = new Intent[1];
        // The WeChat payment request starts asynchronously after submit. The test therefore polls
        // for the started intent and keeps it in a one-element array the lambda can write to.
        waitFor(() -> (wx[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), wx[0].getComponent().getClassName());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx[0]).setup().get();
        // Building WXPayEntryActivity from that intent finishes it at once. The confirmation
        // screen then reports the unpaid result through toasts and its result panel.
        assertTrue(entry.isFinishing());

        waitFor(() -> ShadowToast.showedToast("订单已取消"));
        assertTrue(ShadowToast.showedToast("用户取消"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.payResultView).getVisibility());
        assertEquals("支付失败", text(a, R.id.message));
        // After the unpaid WeChat result the server reports status 2 for the order, where the
        // zero-payable case below reports 1.
        assertEquals(2, serverOrderStatus("SO20190001"));
    }

    @Test
    public void couponAndAlipayPaid() {
        signedIn();
        OrderConfirmActivity a = open("SO20190001");
        waitShown(a, R.id.orderInfoView);
        // Coupon 11 takes 5.00 off, so 10.50 - 5.00 = 5.50 is payable. The coupon row now shows
        // the discount, ¥5.0, in place of the count of usable coupons.
        pickCoupon(a, 11);
        assertEquals("¥5.50", text(a, R.id.payAmountTextView));
        assertEquals("¥5.0", text(a, R.id.couponCountView));

        a.findViewById(R.id.paymentTypeView).performClick();
        ViewGroup rows = a.findViewById(R.id.paymentListView);
        // Row 1 is the second payment type. Choosing it closes the selector and shows 支付宝 as the
        // payment type.
        rows.getChildAt(1).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.paymentSelectView).getVisibility());
        assertEquals("支付宝", text(a, R.id.paymentTypeTextView));

        // A static field on PayTask decides what the next Alipay call returns. It is set before
        // submit, so the payment started by the click reads it.
        PayTask.nextResultStatus = "9000";
        a.findViewById(R.id.submitBtn).performClick();
        waitShown(a, R.id.payResultView);
        assertEquals("支付成功", text(a, R.id.message));
        // The result panel's submit button leads on to OrderListActivity.
        a.findViewById(R.id.submit).performClick();
        assertEquals(OrderListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void couponWorthMoreThanTheOrderPaysItAtOnce() throws Exception {
        signedIn();
        OrderConfirmActivity a = open("SO20190005");
        waitShown(a, R.id.orderInfoView);
        pickCoupon(a, 11);
        // With coupon 11 on SO20190005 the payable drops to ¥0.00. Submit then reaches the success
        // panel without starting any payment app, and the server reports status 1.
        assertEquals("¥0.00", text(a, R.id.payAmountTextView));
        a.findViewById(R.id.submitBtn).performClick();
        waitShown(a, R.id.payResultView);
        assertEquals("支付成功", text(a, R.id.message));
        assertEquals(1, serverOrderStatus("SO20190005"));
    }

    @Test
    public void paidOrderShowsItsStatusAndUnknownOrderItsError() {
        signedIn();
        OrderConfirmActivity a = open("SO20190002");
        // An order already paid shows only the status panel with its status text; the order info
        // stays hidden.
        waitShown(a, R.id.orderStatusView);
        assertEquals("已支付", text(a, R.id.text));
        assertEquals(View.GONE, a.findViewById(R.id.orderInfoView).getVisibility());

        // An unknown order number ends in a toast carrying the server's code and message.
        open("SO99999999");
        waitFor(() -> ShadowToast.showedToast("404: 订单不存在"));
    }
}
