/*
 * Extension checks on UserInfo: identity counts as verified only when both realName and
 * identityNum are non-empty, and entrusted only when wxpayEntrust equals 1.
 */
package com.bratetec.smartstore.extension

import android.text.TextUtils
import com.bratetec.commons.service.v2.model.UserInfo

fun UserInfo.isIdentityVerified(): Boolean {
    return !TextUtils.isEmpty(realName) && !TextUtils.isEmpty(identityNum)
}

fun UserInfo.isWxpayEntrusted(): Boolean {
    return wxpayEntrust == 1
}
