/*
 * Holds a list of numeric ids, encoded by the generated AckRequestJsonAdapter.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AckRequest(val ids: List<Long>)
