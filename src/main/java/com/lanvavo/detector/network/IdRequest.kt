/*
 * Moshi-generated JSON body that carries a single numeric id as a Long.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IdRequest(val id: Long)
