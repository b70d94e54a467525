/*
 * Gson order-confirmation response pairing the order with the coupons under canuse_coupon; both
 * are nullable, so absent keys become null.
 */
package com.bratetec.commons.service.v2.data

import com.bratetec.commons.service.v2.model.Coupon
import com.bratetec.commons.service.v2.model.OrderInfo
import com.google.gson.annotations.SerializedName

data class AppOrderConfirm(
    @SerializedName("order_info")
    val orderInfo: OrderInfo?,
    @SerializedName("canuse_coupon")
    val canuseCoupon: List<Coupon>?
)
