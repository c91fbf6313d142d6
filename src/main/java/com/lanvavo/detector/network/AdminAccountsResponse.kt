/*
 * Carries a list of AdminAccountRow plus a meId that defaults to null.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdminAccountsResponse(
    val accounts: List<AdminAccountRow>,
    val meId: Long? = null,
)
