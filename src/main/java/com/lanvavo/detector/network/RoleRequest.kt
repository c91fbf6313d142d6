/*
 * Request body that pairs a numeric id with a role name; both are required.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoleRequest(val id: Long, val role: String)
