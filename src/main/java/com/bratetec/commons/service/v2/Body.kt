/*
 * Generic envelope for every ApiService reply: code, message, time and typed payload.
 */
package com.bratetec.commons.service.v2

data class Body<T>(
    val code: Int?,
    val msg: String?,
    val time: Long?,
    val data: T,
)
