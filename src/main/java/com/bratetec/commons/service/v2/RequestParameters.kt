/*
 * Holds the common client values that Services hands to its request interceptor and flattens them
 * into a string map.
 */
package com.bratetec.commons.service.v2

import android.content.Context
import com.bratetec.commons.sdk.BratetecUtil
import java.util.HashMap

class RequestParameters {

    // csp授权
    var cspKey: String? = null
    var cspId: String? = null//应用id
    var utm_medium: String? = UtmMedium.app
    var utm_source: String? = UtmSource.android
    var client_time: String? = null//当前时间戳
        get() {
            // Reads as whole seconds since the epoch at the moment of reading, so 1234567 ms gives
            // "1234". toMap therefore always carries the current time.
            return (System.currentTimeMillis() / 1000).toString()
        }
        set(value) {
            field = value
        }
    var app_version: String? = null
    var apiVer: String? = null
    var api_token: String? = null
    var device_id: String? = null
    var system_version: String? = null
    var latitude: String? = null
    var longitude: String? = null

    /**
     * Each null becomes an empty string, so all eleven keys are always present. cspKey is left
     * out, and apiVer and cspId go out as api_ver and csp_id.
     */
    fun toMap(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("csp_id", cspId ?: "")
            put("utm_medium", utm_medium ?: "")
            put("utm_source", utm_source ?: "")
            put("client_time", client_time ?: "")
            put("app_version", app_version ?: "")
            put("api_ver", apiVer ?: "")
            put("api_token", api_token ?: "")
            put("device_id", device_id ?: "")
            put("system_version", system_version ?: "")
            put("latitude", latitude ?: "")
            put("longitude", longitude ?: "")
        }
    }

    companion object {

        /**
         * Only device_id, app_version and system_version are filled here. Token, ids and
         * coordinates stay null until the caller sets them.
         */
        fun newInstance(context: Context?): RequestParameters {
            return RequestParameters().apply {
                device_id = BratetecUtil.getDeviceId(context)
                app_version = BratetecUtil.getAppVersion(context)
                system_version = BratetecUtil.getSystemVersion()
            }
        }
    }

    object UtmMedium {
        val app = "app"
    }

    object UtmSource {
        val android = "android"
        val ios = "ios"
        val cmdoor = "cmdoor"
    }

    override fun toString(): String {
        return "RequestParameters(cspKey=$cspKey, cspId=$cspId, utm_medium=$utm_medium, utm_source=$utm_source, apiVer=$apiVer, api_token=$api_token, latitude=$latitude, longitude=$longitude)"
    }
}
