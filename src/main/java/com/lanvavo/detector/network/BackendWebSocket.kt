/*
 * Keeps one WebSocket open to the backend and turns its JSON messages into typed events on a
 * shared flow. start launches a loop on an IO scope that calls connectAndWait again and again.
 * connectAndWait opens the socket and suspends until the listener reports closing or failure
 * through a CompletableDeferred. The listener's callbacks update ws and connected, and emit
 * Connected or Disconnected around the parsed message events. subscribe and unsubscribe write
 * control frames to whichever socket is current, and stop sets the stopped flag before closing so
 * the loop does not reconnect.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.TimeUnit

/**
 * WebSocket client for the live chat and alert stream.
 * One persistent socket with auto-reconnect (delay starts at 1s and doubles
 * up to 30s), ping every 25s, and an in-process MutableSharedFlow<WsEvent>
 * for the chat + dashboards.
 */
class BackendWebSocket(
    private val client: OkHttpClient,
    private val baseUrl: String,
    private val deviceId: String,
    private val initialChannels: List<String>,
) {
    /**
     * With no replay, a collector that starts late misses earlier events. The 256 extra slots let
     * tryEmit from the listener thread succeed without suspending while slow collectors catch up;
     * once they are full, tryEmit returns false and that event is lost.
     */
    private val _events = MutableSharedFlow<WsEvent>(extraBufferCapacity = 256)
    val events: SharedFlow<WsEvent> = _events.asSharedFlow()

    /**
     * SupervisorJob keeps the scope usable after a child fails or is cancelled, so start can
     * launch a new loop later.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var ws: WebSocket? = null
    /** Whether the socket is open now (events replay nothing, so a late collector reads this). */
    @Volatile var connected = false
        private set
    /**
     * Only one reconnect loop may run, so start checks this job before launching another.
     */
    private var loopJob: Job? = null
    @Volatile private var stopped = false

    fun start() {
        // Calling start while a loop is running does nothing.
        if (loopJob?.isActive == true) return
        stopped = false
        loopJob?.cancel()
        loopJob = scope.launch {
            var backoff = 1000L
            while (!stopped) {
                try {
                    // Returns normally after every close or failure, which resets the backoff, so
                    // a dropped connection is retried after 1s. Only exceptions let the delay
                    // grow: 1s, 2s, 4s, and so on, capped at 30s.
                    connectAndWait()
                    backoff = 1000L
                } catch (e: Exception) {
                    // keep the current backoff and retry after the delay
                }
                // Checked after the connection ends so a stop during a live session skips the
                // delay.
                if (stopped) break
                delay(backoff)
                backoff = (backoff * 2).coerceAtMost(30_000L)
            }
        }
    }

    fun stop() {
        stopped = true
        // Code 1000 is a normal closure, and runCatching swallows any exception from close.
        runCatching { ws?.close(1000, "client stop") }
        // Cancelling the job interrupts either done.await or the backoff delay.
        loopJob?.cancel()
    }

    fun subscribe(channels: List<String>) {
        runCatching {
            // Channel names are joined by hand, so ["a","b"] becomes
            // {"type":"subscribe","channels":["a","b"]}. With no socket, nothing is sent.
            ws?.send("""{"type":"subscribe","channels":[${channels.joinToString(",") { "\"$it\"" }}]}""")
        }
    }

    fun unsubscribe(channels: List<String>) {
        runCatching {
            ws?.send("""{"type":"unsubscribe","channels":[${channels.joinToString(",") { "\"$it\"" }}]}""")
        }
    }

    private suspend fun connectAndWait() {
        val wsUrl = baseUrl.replace(Regex("^http"), "ws") +
            "ws?device=$deviceId&channels=${initialChannels.joinToString(",")}"
        val req = Request.Builder().url(wsUrl).build()

        val done = CompletableDeferred<Unit>()
        // The derived client shares the given client's resources but adds a 25s ping, so OkHttp
        // detects a dead link and reports it through onFailure.
        ws = client.newBuilder()
            .pingInterval(25, TimeUnit.SECONDS)
            .build()
            .newWebSocket(req, object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    ws = webSocket
                    connected = true
                    _events.tryEmit(WsEvent.Connected)
                }
                override fun onMessage(webSocket: WebSocket, text: String) {
                    // Text that fails to parse, or that has no string "type", is dropped. Types
                    // other than chat, alert and reactor emit nothing.
                    val raw = runCatching { anyAdapter.fromJson(text) }.getOrNull() ?: return
                    val type = raw["type"] as? String ?: return
                    when (type) {
                        "hello", "pong" -> Unit
                        "chat" -> {
                            // Missing fields get defaults. The channel comes from the message,
                            // else the top level, else "general"; id falls back to 0 and ts to
                            // now.
                            val m = raw["message"] as? Map<String, Any?> ?: return
                            _events.tryEmit(WsEvent.Chat(
                                channel = m["channel"] as? String ?: raw["channel"] as? String ?: "general",
                                id = (m["id"] as? Number)?.toLong() ?: 0L,
                                nickname = m["nickname"] as? String ?: "",
                                avatar = m["avatar"] as? String,
                                color = m["color"] as? String,
                                text = m["text"] as? String ?: "",
                                ts = (m["ts"] as? Number)?.toLong() ?: System.currentTimeMillis(),
                                authorHash = m["authorHash"] as? String,
                            ))
                        }
                        "alert" -> {
                            val a = raw["alert"] as? Map<String, Any?> ?: return
                            _events.tryEmit(WsEvent.Alert(
                                id = (a["id"] as? Number)?.toLong() ?: 0L,
                                region = a["region"] as? String ?: "—",
                                title = a["title"] as? String ?: "",
                                body = a["body"] as? String ?: "",
                                severity = a["severity"] as? String ?: "info",
                                source = a["source"] as? String,
                                link = a["link"] as? String,
                                ts = (a["ts"] as? Number)?.toLong() ?: System.currentTimeMillis(),
                                regionId = a["regionId"] as? String,
                                district = a["district"] as? String,
                                type = a["type"] as? String ?: "unknown",
                                lat = (a["lat"] as? Number)?.toDouble(),
                                lon = (a["lon"] as? Number)?.toDouble(),
                            ))
                        }
                        "reactor" -> {
                            val b = raw["broadcast"] as? Map<String, Any?> ?: return
                            _events.tryEmit(WsEvent.Reactor(
                                deviceHash = b["deviceHash"] as? String ?: "",
                                nickname = b["nickname"] as? String ?: "",
                                region = b["region"] as? String ?: "—",
                                payload = b["payload"] as? Map<String, Any?> ?: emptyMap(),
                                ts = (b["ts"] as? Number)?.toLong() ?: System.currentTimeMillis(),
                            ))
                        }
                    }
                }
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    // Answers the server's close, then completes done so connectAndWait returns
                    // and the loop decides whether to reconnect.
                    webSocket.close(1000, null)
                    ws = null
                    connected = false
                    _events.tryEmit(WsEvent.Disconnected)
                    done.complete(Unit)
                }
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    ws = null
                    connected = false
                    _events.tryEmit(WsEvent.Disconnected)
                    done.complete(Unit)
                }
            })
        // Suspends the loop until onClosing or onFailure completes the deferred.
        done.await()
    }

    private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * Moshi decodes JSON numbers inside Any as Double, which is why the fields are read as Number
     * and converted.
     */
    private val anyAdapter: JsonAdapter<Map<String, Any?>> = moshi.adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )
}
