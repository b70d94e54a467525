/*
 * Gson maps an app version JSON object onto these properties through snake_case keys.
 */
package com.bratetec.commons.service.v2.model

import com.google.gson.annotations.SerializedName

/**
 * Null defaults give a no-argument constructor, and absent keys stay null.
 */
data class AppVersion(
        @SerializedName("version_code") var versionCode: Int? = null,
        @SerializedName("app_remark") var appRemark: String? = null,
        @SerializedName("version_name") var versionName: String? = null,
        @SerializedName("app_update") var appUpdate: Int? = null,
        @SerializedName("app_links") var appLinks: String? = null
)
