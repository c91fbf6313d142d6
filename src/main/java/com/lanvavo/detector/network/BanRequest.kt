/*
 * Carries a device id and an optional ban reason, serialized by a generated Moshi adapter.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BanRequest(val deviceId: String, val reason: String? = null)
