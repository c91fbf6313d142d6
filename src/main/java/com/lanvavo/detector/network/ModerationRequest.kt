/*
 * Moshi-generated JSON body that carries a single autoChat flag for moderation.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ModerationRequest(val autoChat: Boolean)
