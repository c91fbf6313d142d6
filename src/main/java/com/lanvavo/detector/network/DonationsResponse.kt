/*
 * Server payload for a fundraising summary, in which only title, goal and raised must appear in
 * JSON.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DonationsResponse(
    val title: String,
    val note: String = "",
    val goal: Int,
    val raised: Int,
    val currency: String = "RUB",
    val percent: Int = 0,
    val updatedAt: Long = 0L,
)
