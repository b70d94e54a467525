/*
 * Supplies device and app identifiers: the secure Android ID, this package's version name and the
 * OS release string. The two context-based reads return a fallback, an empty string or null, when
 * the context is null.
 */
package com.bratetec.commons.sdk

import android.content.Context
import android.os.Build
import android.provider.Settings

object BratetecUtil {

    /**
     * Settings.Secure.ANDROID_ID, or "" when there is no context or no id.
     */
    fun getDeviceId(context: Context?): String {
        if (context == null) return ""
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /**
     * versionName of this app's package.
     */
    fun getAppVersion(context: Context?): String? {
        if (context == null) return null
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    fun getSystemVersion(): String {
        return Build.VERSION.RELEASE
    }
}
