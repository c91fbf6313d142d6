package com.lanvavo.detector.network

/**
 * Sealed, so a when over WsEvent can cover all five subtypes without an else branch.
 */
sealed class WsEvent {
    /**
     * The last five fields have defaults, so an Alert needs only id through ts; type then reads
     * "unknown" and lat and lon stay null.
     */
    data class Alert(
        val id: Long,
        val region: String,
        val title: String,
        val body: String,
        val severity: String,
        val source: String?,
        val link: String?,
        val ts: Long,
        val regionId: String? = null,
        val district: String? = null,
        val type: String = "unknown",
        val lat: Double? = null,
        val lon: Double? = null,
    ) : WsEvent()
    data class Chat(
        val channel: String,
        val id: Long,
        val nickname: String,
        val avatar: String?,
        val color: String?,
        val text: String,
        val ts: Long,
        val authorHash: String?,
    ) : WsEvent()
    /**
     * payload holds values typed Any?, so readers must cast each entry.
     */
    data class Reactor(
        val deviceHash: String,
        val nickname: String,
        val region: String,
        val payload: Map<String, Any?>,
        val ts: Long,
    ) : WsEvent()
    /**
     * Singletons with no fields.
     */
    object Connected : WsEvent()
    object Disconnected : WsEvent()
}
