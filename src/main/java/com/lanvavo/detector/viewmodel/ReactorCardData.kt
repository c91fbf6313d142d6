/*
 * Immutable record holding a device's hash, nickname, optional avatar and color, region, military
 * and total counts, top callsigns and ts.
 */
package com.lanvavo.detector.viewmodel

data class ReactorCardData(
    val deviceHash: String,
    val nickname: String,
    val avatar: String?,
    val color: String?,
    val region: String,
    val countMilitary: Int,
    val countTotal: Int,
    val topCallsigns: List<String>,
    val ts: Long,
)
