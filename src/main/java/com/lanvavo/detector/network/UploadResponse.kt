/*
 * Holds an upload reply's url, type and mime, all required.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadResponse(
    val url: String,
    val type: String,
    val mime: String,
)
