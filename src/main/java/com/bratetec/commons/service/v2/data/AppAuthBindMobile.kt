/*
 * Gson payload pairing a numeric user id with a mobile number string.
 */
package com.bratetec.commons.service.v2.data

import com.google.gson.annotations.SerializedName

data class AppAuthBindMobile(
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("mobile")
    val mobile: String
)
