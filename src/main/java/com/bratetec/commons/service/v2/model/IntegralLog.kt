/*
 * Holds one integral log entry read from JSON, with Gson mapping each snake_case key to a
 * property.
 */
package com.bratetec.commons.service.v2.model

import com.google.gson.annotations.SerializedName

/**
 * The change_* keys describe the change itself, while the before_* keys carry integral and money
 * figures in plain, frozen and total forms; integral values are Int but money values are String,
 * so money arithmetic needs parsing first.
 */
data class IntegralLog(
        @SerializedName("wl_id") val wlId: Int?,
        @SerializedName("wallet_id") val walletId: Int?,
        @SerializedName("user_id") val userId: Int?,
        @SerializedName("change_type") val changeType: Int?,
        @SerializedName("change_mode") val changeMode: Int?,
        @SerializedName("change_integral") val changeIntegral: Int?,
        @SerializedName("change_money") val changeMoney: String?,
        @SerializedName("related_id") val relatedId: Int?,
        @SerializedName("before_integral") val beforeIntegral: Int?,
        @SerializedName("before_frozen_integral") val beforeFrozenIntegral: Int?,
        @SerializedName("before_total_integral") val beforeTotalIntegral: Int?,
        @SerializedName("before_money") val beforeMoney: String?,
        @SerializedName("before_frozen_money") val beforeFrozenMoney: String?,
        @SerializedName("before_total_money") val beforeTotalMoney: String?,
        @SerializedName("create_time") val createTime: String?
)
