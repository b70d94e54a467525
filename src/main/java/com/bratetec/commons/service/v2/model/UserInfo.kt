/*
 * Holds one user's record as read from JSON by Gson, with each snake_case key mapped to a
 * camelCase property through @SerializedName.
 */
package com.bratetec.commons.service.v2.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var that defaults to null, so a key missing from the JSON leaves
 * its property null and callers must null-check it; money is typed String while the other numeric
 * fields are Int.
 */
data class UserInfo(
        @SerializedName("user_id") var userId: Int? = null,
        @SerializedName("nick_name") var nickName: String? = null,
        @SerializedName("mobile") var mobile: String? = null,
        @SerializedName("comma_id") var commaId: String? = null,
        @SerializedName("status") var status: Int? = null,
        @SerializedName("user_level") var userLevel: Int? = null,
        @SerializedName("real_name") var realName: String? = null,
        @SerializedName("identity_num") var identityNum: String? = null,
        @SerializedName("has_face") var hasFace: Int? = null,
        @SerializedName("step_1") var step1: Int? = null,
        @SerializedName("step_2") var step2: Int? = null,
        @SerializedName("wxpay_entrust") var wxpayEntrust: Int? = null,
        @SerializedName("coupon_count") var couponCount: Int? = null,
        @SerializedName("integral") var integral: Int? = null,
        @SerializedName("money") var money: String? = null,
        @SerializedName("avatar_url") var avatarUrl: String? = null
)
