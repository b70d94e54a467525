/*
 * Pairs a login_encode string with a life_time integer, both non-null.
 */
package com.bratetec.commons.service.v2.model

data class LoginEncode(
        val life_time: Int,
        val login_encode: String
)
