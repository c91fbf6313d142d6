/*
 * Describes one broadcast: sender fields, region, ts, and a free-form payload map that defaults to
 * empty.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReactorBroadcastDto(
    val deviceHash: String,
    val nickname: String,
    val avatar: String? = null,
    val color: String? = null,
    val region: String,
    val payload: Map<String, Any?> = emptyMap(),
    val ts: Long
)
