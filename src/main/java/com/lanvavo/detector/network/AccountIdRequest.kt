package com.lanvavo.detector.network

/**
 * Body of the admin reporter approve/reject calls; a null reason is left out.
 */
data class AccountIdRequest(val accountId: Long, val reason: String? = null)
