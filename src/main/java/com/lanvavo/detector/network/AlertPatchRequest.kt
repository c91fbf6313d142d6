package com.lanvavo.detector.network

/**
 * Body of the admin alert edit: hidden is 0 or 1; a null mergedInto is left out and keeps the
 * alert's own.
 */
data class AlertPatchRequest(val id: Long, val hidden: Int, val mergedInto: Long? = null)
