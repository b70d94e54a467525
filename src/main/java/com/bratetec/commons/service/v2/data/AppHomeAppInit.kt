/*
 * Gson app-init response carrying optional version info; the null default also gives the class a
 * no-arg constructor.
 */
package com.bratetec.commons.service.v2.data

import com.bratetec.commons.service.v2.model.AppVersion
import com.google.gson.annotations.SerializedName

data class AppHomeAppInit(
    @SerializedName("app_version")
    var appVersion: AppVersion? = null
)
