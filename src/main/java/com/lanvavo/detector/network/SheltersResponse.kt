/*
 * Wraps the shelter list; a missing list becomes empty.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SheltersResponse(val shelters: List<ShelterDto> = emptyList())
