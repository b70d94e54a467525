/*
 * Checks the mapping from order_status to its display text, as parsed by Gson.
 */
package com.bratetec.commons.service.v2.model;

import com.bratetec.smartstore.AppTest;
import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class OrderInfoTest extends AppTest {
    private static String statusText(String json) {
        return new Gson().fromJson(json, OrderInfo.class).getOrderStatusText();
    }

    @Test
    public void orderStatusText() {
        String[] texts = {"未付款", "已支付", "已取消", "已发货", "已退货", "已过时", "未取货", "交易完成", "申请退款", "交易关闭"};
        // Codes 0 to 9 map, in order, onto the texts array.
        for (int status = 0; status < texts.length; status++) {
            assertEquals(texts[status], statusText("{\"order_status\": " + status + "}"));
        }
        // A code past the table gives null, and an absent status also gives null rather than the
        // text for code 0.
        assertNull(statusText("{\"order_status\": 10}"));
        assertNull(statusText("{}"));
    }
}
