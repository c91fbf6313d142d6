/*
 * Carries an app version record in which every field but apkUrl is non-null.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VersionResponse(
    val versionCode: Int,
    val versionName: String,
    val changelog: String,
    val mandatory: Boolean,
    val apkUrl: String?
)
