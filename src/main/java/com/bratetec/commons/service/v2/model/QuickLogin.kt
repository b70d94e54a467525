/*
 * Quick-login response holding the login time, a LoginEncode payload and an API token, each
 * declared non-null.
 */
package com.bratetec.commons.service.v2.model

import com.google.gson.annotations.SerializedName

data class QuickLogin(
    @SerializedName("login_time") val loginTime: Int,
    @SerializedName("login_encode") val loginEncode: LoginEncode,
    @SerializedName("api_token") val apiToken: String
)
