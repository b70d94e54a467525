/*
 * Holds one coupon read from JSON through Gson key mappings.
 */
package com.bratetec.commons.service.v2.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable holds because every property is a boxed Int, Double or String; the end and used
 * times stay unparsed strings.
 */
data class Coupon(
        @SerializedName("coupon_id") val couponId: Int?,
        @SerializedName("coupon_name") val couponName: String?,
        @SerializedName("coupon_remark") val couponRemark: String?,
        @SerializedName("status") val status: Int?,
        @SerializedName("coupon_money") val couponMoney: Double?,
        @SerializedName("end_time") val endTime: String?,
        @SerializedName("used_time") val usedTime: String?
) : Serializable
