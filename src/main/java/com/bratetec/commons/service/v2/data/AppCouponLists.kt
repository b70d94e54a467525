/*
 * Gson-mapped page of coupons plus paging counters; every field is nullable, so a missing key
 * yields null instead of failing.
 */
package com.bratetec.commons.service.v2.data

import com.bratetec.commons.service.v2.model.Coupon
import com.google.gson.annotations.SerializedName

data class AppCouponLists(
    @SerializedName("list")
    val lists: List<Coupon>?,
    @SerializedName("total_record")
    val totalRecord: Int?,
    @SerializedName("page")
    val page: Int?,
    @SerializedName("total_page")
    val totalPage: Int?,
    @SerializedName("limit")
    val limit: Int?
)
