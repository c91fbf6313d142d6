/*
 * Holds one chat message as a role string and a content string.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiMessage(val role: String, val content: String)
