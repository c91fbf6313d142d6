package com.lanvavo.detector.network

/**
 * Body of the admin support reply call: the reply text and "close" or "reply".
 */
data class SupportReplyRequest(val reply: String, val action: String)
