/*
 * Holds one order read by Gson from snake_case JSON keys, with every field nullable so absent keys
 * stay null, and turns the numeric status into a display label.
 */
package com.bratetec.commons.service.v2.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName ties each property to its JSON key, so renaming a Kotlin property leaves the wire
 * format unchanged; goods holds the line items.
 */
data class OrderInfo(
    @SerializedName("order_id") val orderId: Int?,
    @SerializedName("order_no") val orderNo: String?,
    @SerializedName("order_status") val orderStatus: Int?,
    @SerializedName("order_time") val orderTime: String?,
    @SerializedName("order_amount") val orderAmount: Double?,
    @SerializedName("order_promote") val orderPromote: Double?,
    @SerializedName("pay_amount") val payAmount: Double?,
    @SerializedName("pay_time") val payTime: String?,
    @SerializedName("store_id") val storeId: Int?,
    @SerializedName("store_name") val storeName: String?,
    @SerializedName("store_thumb") val storeThumb: String?,
    @SerializedName("coupon_money") val couponMoney: Double?,
    @SerializedName("user_id") val userId: Int?,
    @SerializedName("trans_no") val transNo: String?,
    @SerializedName("order_integral") val orderIntegral: Int?,
    @SerializedName("goods") val goods: List<Goods>?
) {
    // 0 未付款
    // 1 已支付
    // 2 已取消
    // 3 已发货
    // 4 已退货
    // 5 已过时
    // 6 未取货
    // 7 交易完成
    // 8 申请退款
    // 9 交易关闭

    val orderStatusText: String?
        get() {
            // The map is rebuilt on each read and looked up by orderStatus, so a null status or an
            // unlisted code such as 10 yields null rather than a label.
            return mapOf(
                0 to "未付款",
                1 to "已支付",
                2 to "已取消",
                3 to "已发货",
                4 to "已退货",
                5 to "已过时",
                6 to "未取货",
                7 to "交易完成",
                8 to "申请退款",
                9 to "交易关闭"
            )[orderStatus]
        }
}
