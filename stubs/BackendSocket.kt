// Server side of the WebSocket that BackendWebSocket.kt opens at /ws?device=...&channels=..., part
// of BackendStub (the stand-in for the app's backend): "hello" on connect, subscribe/unsubscribe,
// ping -> pong, and fan-out of chat, alert and reactor events to the subscribed topics.
package stubs

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

private const val MAX_TOPICS = 32

/**
 * A client's socket, listed from its upgrade request on, as its subscriptions count from then: what
 * is published before the socket opens waits in [backlog].
 */
internal class Socket(val device: String, val topics: MutableSet<String>) {
    var ws: WebSocket? = null
    val backlog = mutableListOf<String>()

    fun send(text: String) {
        ws?.send(text) ?: backlog.add(text)
    }
}

private fun topicList(raw: List<*>): List<String> =
    raw.filterIsInstance<String>().map { it.trim() }.filter { it.isNotEmpty() && it.length <= 64 }

internal fun BackendStub.upgrade(c: Ctx): MockResponse {
    val device = c.query("device")?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "missing_device")
    val s = Socket(device, topicList(c.query("channels").orEmpty().split(',')).take(MAX_TOPICS).toMutableSet())
    synchronized(lock) { sockets += s }
    return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(lock) {
            s.ws = webSocket
            webSocket.send(
                toJson(
                    mapOf(
                        "type" to "hello", "device" to device, "channels" to s.topics.toList(),
                        "online" to onlineCount(), "ts" to now(),
                    )
                )
            )
            s.backlog.forEach(webSocket::send)
            s.backlog.clear()
        }

        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(lock) {
            val msg = parseObject(text) ?: return@synchronized
            val topics = topicList(msg["channels"] as? List<*> ?: emptyList<Any>())
            when (msg["type"]) {
                "subscribe" -> topics.forEach { if (s.topics.size < MAX_TOPICS) s.topics += it }
                "unsubscribe" -> s.topics -= topics.toSet()
                "ping" -> webSocket.send(toJson(mapOf("type" to "pong", "ts" to now())))
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = drop()

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = drop()

        private fun drop() = synchronized(lock) {
            sockets -= s
            Unit
        }
    })
}

/** Sends [event] to every open socket subscribed to [topic]; returns how many devices that reached. */
internal fun BackendStub.publish(topic: String, event: Map<String, Any?>): Int {
    val text = toJson(event)
    val reached = sockets.filter { topic in it.topics }.onEach { it.send(text) }
    return reached.map { it.device }.toSet().size
}
