/*
 * Checks how OrderDetailActivity loads an order named by the int extra order_id, and what it shows
 * when loading fails. The test server is stopped before order 104 is opened, so the request fails
 * and the error view with its retry button appears. A new ApiServer is then started and
 * Services.api is pointed at its url() before the retry is clicked, so the reload reaches the
 * running server. Unknown and missing ids both end in the same error view carrying the server's
 * message.
 */
package com.bratetec.smartstore.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetec.commons.service.v2.Services;
import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.widget.ErrorView;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;

public class OrderDetailActivityTest extends AppTest {
    private OrderDetailActivity open(int orderId) {
        // The id goes in as an int extra named order_id.
        Intent intent = new Intent(app(), OrderDetailActivity.class).putExtra("order_id", orderId);
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void orderDetail() throws Exception {
        signedIn();
        // server unreachable: the error view; its retry reloads once the server is back
        server.stop();
        OrderDetailActivity a = open(104);
        ErrorView error = a.findViewById(R.id.errorView);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("网络请求失败", error.getTextView().getText());
        assertEquals("点击刷新", error.getButton().getText());
        server = ApiServer.start();
        // setHost must run before the click, so the retry's request goes to the new server's
        // url().
        Services.api.Companion.setHost(server.url());
        error.getButton().performClick();
        View container = a.findViewById(R.id.container);
        // Success is checked as two conditions at once: the content container shown and the error
        // view hidden.
        waitFor(() -> container.getVisibility() == View.VISIBLE && error.getVisibility() == View.GONE);
        assertEquals("二号便利店", text(a, R.id.storeNameView));
        assertEquals("交易完成", text(a, R.id.orderStatusView));
        assertEquals("¥13.0", text(a, R.id.payAmountView1));
        assertEquals("SO20190004", text(a, R.id.orderNoView));
        // This order shows its coupon amount row, and its two goods appear as two children of the
        // goods list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.couponMoneyContainer).getVisibility());
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.goodsListView)).getChildCount());

        // an order the server doesn't know: its answer in the error view
        OrderDetailActivity unknown = open(999);
        waitFor(() -> unknown.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals("404:订单不存在", text(unknown, R.id.text));
        // no order id at all: the same error view
        OrderDetailActivity none = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals("404:订单不存在", text(none, R.id.text));
    }
}
