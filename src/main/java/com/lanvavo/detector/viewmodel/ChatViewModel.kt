/*
 * Holds the chat screen's state in one StateFlow of ChatState, which every step replaces with a
 * copy of the current value. At startup it restores the saved channel, registers with the backend
 * and starts the WebSocket, then folds chat, reactor and connection events into that state.
 * Separate coroutines reconnect when the chat token changes, poll the online count and load or
 * prune reactor cards. connect must succeed before history loads and "chat:<channel>" is
 * subscribed. Text and media sends share a sending flag that blocks new sends while it is set.
 */
package com.lanvavo.detector.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanvavo.detector.data.UserPrefsStore
import com.lanvavo.detector.network.BackendWebSocket
import com.lanvavo.detector.network.ChatMessageDto
import com.lanvavo.detector.network.WsEvent
import com.lanvavo.detector.repository.BackendRepository
import java.io.File
import java.security.MessageDigest
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription

class ChatViewModel(
    private val backend: BackendRepository,
    private val ws: BackendWebSocket,
    private val prefs: UserPrefsStore,
) : ViewModel() {

    companion object {
        /**
         * Cap on reactor cards kept after a live event: the newest card goes first and anything
         * past the twentieth is dropped.
         */
        private const val REACTOR_MAX_CARDS = 20
        /**
         * Five minutes, or 300000 ms. The prune loop runs only every STALE_PRUNE_MS, so an expired
         * card can stay visible for up to about a minute more.
         */
        private const val REACTOR_TTL_MS = 5 * 60 * 1000L
        private const val ONLINE_POLL_MS = 15_000L
        private const val STALE_PRUNE_MS = 60_000L
    }


    /** Хеш автора (устройства или аккаунта) — для пометки своих сообщений. */
    private var ownAuthorHash: String? = null

    private val _state = MutableStateFlow(ChatState())
    val state: StateFlow<ChatState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Восстанавливаем последний канал и регистрируемся сразу,
            // чтобы показать историю при открытии.
            val saved = prefs.chatChannel.first()
            // The channel is set before the collector below starts, so the channel filter on chat
            // events already matches the restored channel.
            _state.value = _state.value.copy(currentChannel = saved)
            connect(saved)
            ws.start()

            // Слушаем события WebSocket; a "connected" that came before this is read from the socket.
            ws.events.onSubscription { _state.value = _state.value.copy(wsConnected = ws.connected) }.collect { ev ->
                when (ev) {
                    is WsEvent.Chat -> {
                        // Events for any other channel are dropped. switchChannel changes
                        // currentChannel, and this filter follows it.
                        if (ev.channel == _state.value.currentChannel) {
                            val mapped = ChatMessageDto(
                                id = ev.id,
                                channel = ev.channel,
                                nickname = ev.nickname,
                                avatar = ev.avatar,
                                color = ev.color,
                                text = ev.text,
                                ts = ev.ts,
                                authorHash = ev.authorHash,
                                mine = ev.authorHash == ownAuthorHash,
                            )
                            // Skips a message whose id is already in the list, such as one that
                            // came both in the loaded history and over the socket. return@collect
                            // drops only this event and keeps collecting.
                            if (_state.value.messages.any { it.id == mapped.id }) return@collect
                            // Live messages are appended at the end, and a successful delivery
                            // clears any shown error.
                            _state.value = _state.value.copy(messages = _state.value.messages + mapped, error = null)
                        }
                    }
                    is WsEvent.Reactor -> {
                        val payload = ev.payload
                        // A missing or non-numeric count becomes 0, and a fractional Number is
                        // truncated by toInt.
                        val mil = (payload["count_military"] as? Number)?.toInt() ?: 0
                        val total = (payload["count_total"] as? Number)?.toInt() ?: 0
                        // Keeps only string callsign values from map entries. For example,
                        // [{"callsign":"A"}, 5, {"x":1}] gives ["A"].
                        val top = (payload["top"] as? List<*>)?.mapNotNull {
                            (it as? Map<*, *>)?.get("callsign") as? String
                        } ?: emptyList()
                        val card = ReactorCardData(
                            deviceHash = ev.deviceHash,
                            nickname = ev.nickname,
                            avatar = null,
                            color = null,
                            region = ev.region,
                            countMilitary = mil,
                            countTotal = total,
                            topCallsigns = top,
                            ts = ev.ts,
                        )
                        // Уникальность по deviceHash — обновляем существующий
                        val filtered = _state.value.reactorBroadcasts
                            .filter { it.deviceHash != card.deviceHash }
                        // One card per device: the old card is removed and the new one is put
                        // first. With 20 cards and a new device, the list reaches 21 and take
                        // drops the oldest at the end.
                        _state.value = _state.value.copy(reactorBroadcasts = (listOf(card) + filtered).take(REACTOR_MAX_CARDS))
                    }
                    is WsEvent.Connected -> {
                        _state.value = _state.value.copy(wsConnected = true, error = null)
                    }
                    is WsEvent.Disconnected -> {
                        _state.value = _state.value.copy(wsConnected = false)
                    }
                    // Alerts belong to AlertsViewModel.
                    is WsEvent.Alert -> Unit
                }
            }
        }

        // Следим за сменой токена чата — переподключаемся.
        viewModelScope.launch {
            // drop(1) skips the token value already current when collection starts, so only later,
            // distinct changes trigger a reconnect to the current channel.
            prefs.chatToken.distinctUntilChanged().drop(1).collect {
                connect(_state.value.currentChannel)
            }
        }

        // Счётчик онлайн — обновляется каждые 15 секунд.
        viewModelScope.launch {
            while (true) {
                // On failure the last count stays in place. The delay follows each request, so the
                // period is the request time plus 15 s.
                backend.loadOnline().onSuccess { count ->
                    _state.value = _state.value.copy(online = count)
                }
                delay(ONLINE_POLL_MS)
            }
        }

        // Подгрузим активные карточки реактора сразу + раз в минуту чистим устаревшие
        viewModelScope.launch {
            // Runs once before pruning starts, and on success replaces the card list with the
            // parsed response.
            backend.loadReactorActive().onSuccess { list ->
                val cards = list.map { r ->
                    val mil = (r.payload["count_military"] as? Number)?.toInt() ?: 0
                    val total = (r.payload["count_total"] as? Number)?.toInt() ?: 0
                    val top = (r.payload["top"] as? List<*>)?.mapNotNull {
                        (it as? Map<*, *>)?.get("callsign") as? String
                    } ?: emptyList()
                    // The REST payload is parsed the same way as a live event, with defaults of 0
                    // and an empty list, but it keeps avatar and colour.
                    ReactorCardData(
                        deviceHash = r.deviceHash,
                        nickname = r.nickname,
                        avatar = r.avatar,
                        color = r.color,
                        region = r.region,
                        countMilitary = mil,
                        countTotal = total,
                        topCallsigns = top,
                        ts = r.ts,
                    )
                }
                _state.value = _state.value.copy(reactorBroadcasts = cards)
            }
            // The loop ends when the scope's job is cancelled. delay also throws on cancellation.
            while (coroutineContext[Job]?.isActive == true) {
                delay(STALE_PRUNE_MS)
                // Example: with now = 1000000 the cutoff is 700000. A card with ts 700000 is
                // removed, because the filter keeps only ts greater than the cutoff.
                val cutoff = System.currentTimeMillis() - REACTOR_TTL_MS
                _state.value = _state.value.copy(
                    reactorBroadcasts = _state.value.reactorBroadcasts.filter { it.ts > cutoff }
                )
            }
        }
    }

    private fun connect(channel: String) {
        viewModelScope.launch {
            // Also used for reconnects, so it clears the old error and marks connecting until
            // registration finishes.
            _state.value = _state.value.copy(currentChannel = channel, connecting = true, error = null)
            // The profile values are read once per connect and sent with registration. Later
            // preference changes take effect only on the next connect.
            val avatar = prefs.chatAvatar.first()
            val color = prefs.chatColor.first()
            val geo = prefs.chatRegion.first()
            backend.ensureRegistered(
                avatar = avatar,
                color = color,
                region = geo,
            ).onSuccess { nickname ->
                val isAccount = prefs.isAccount.first()
                // An account hashes "acc:" plus its id, and a device hashes its device id, each
                // cut to 8 hex characters. mine is true only when an event's authorHash equals
                // this string exactly.
                ownAuthorHash = if (isAccount) {
                    sha1Hex("acc:" + prefs.accountId.first(), 8)
                } else {
                    sha1Hex(prefs.getOrCreateDeviceId(), 8)
                }
                _state.value = _state.value.copy(
                    registered = true, nickname = nickname, avatar = avatar, color = color,
                    connecting = false, isAccount = isAccount,
                )
                // Загрузить историю + подписаться
                loadChatForCurrent()
                ws.subscribe(listOf("chat:$channel"))
            }.onFailure {
                _state.value = _state.value.copy(connecting = false,
                    error = "Сервер недоступен: ${it.message ?: "сеть"}")
            }
        }
    }

    private fun loadChatForCurrent() {
        viewModelScope.launch {
            // The channel is captured at launch, and the result is applied only if it is still
            // current. This stops a slow answer for an old channel from filling the feed after a
            // switch.
            val ch = _state.value.currentChannel
            backend.loadChat(0L, ch).onSuccess { msgs ->
                if (_state.value.currentChannel == ch)
                    _state.value = _state.value.copy(messages = msgs, error = null)
            }.onFailure {
                _state.value = _state.value.copy(error = "Не удалось загрузить ленту")
            }
        }
    }

    /** Сменить канал: подписаться на новый, отписаться от старого. */
    fun switchChannel(channelId: String) {
        // Switching to the channel already open does nothing, so its subscription and messages are
        // kept.
        if (channelId == _state.value.currentChannel) return
        val old = _state.value.currentChannel
        // The preference is saved asynchronously. The subscription and state change below do not
        // wait for it.
        viewModelScope.launch { prefs.setChatChannel(channelId) }
        ws.unsubscribe(listOf("chat:$old"))
        ws.subscribe(listOf("chat:$channelId"))
        // The old channel's messages are cleared at once, so they are not shown while the new
        // history loads.
        _state.value = _state.value.copy(currentChannel = channelId, messages = emptyList())
        loadChatForCurrent()
    }

    fun retry() {
        val ch = _state.value.currentChannel
        // A registered client only reloads history. Otherwise the full registration and
        // subscription in connect runs again.
        if (_state.value.registered) loadChatForCurrent() else connect(ch)
    }

    fun send(text: String) {
        val trimmed = text.trim()
        // Whitespace-only text is ignored, as is any call while a send or upload is running.
        if (trimmed.isEmpty() || _state.value.sending) return
        // The channel is read before launching, so the message goes to the channel open at call
        // time.
        val ch = _state.value.currentChannel
        viewModelScope.launch {
            _state.value = _state.value.copy(sending = true, error = null)
            // A successful send adds nothing locally. The message appears only through a later
            // chat event or history load.
            val res = backend.sendChat(text = trimmed, channel = ch)
            _state.value = _state.value.copy(sending = false)
            res.onFailure { e ->
                val msg = when {
                    // The status is found by searching the exception message for a code. 429 is
                    // checked first, then 403, and anything else gets the generic text.
                    e.message?.contains("429") == true -> "Слишком часто — подождите минуту"
                    e.message?.contains("403") == true -> "Вы заблокированы в чате"
                    else -> "Не удалось отправить"
                }
                _state.value = _state.value.copy(error = msg)
            }
        }
    }

    fun sendMedia(file: File, mime: String, caption: String = "") {
        if (_state.value.sending) return
        val ch = _state.value.currentChannel
        viewModelScope.launch {
            // Progress starts at 0 and the upload callback updates it. It is reset to null after
            // the upload, whether it succeeded or failed.
            _state.value = _state.value.copy(sending = true, error = null, uploadProgress = 0f)
            backend.uploadMedia(file, mime) { p ->
                _state.value = _state.value.copy(uploadProgress = p)
            }.onSuccess { up ->
                backend.sendChatMedia(
                    text = caption.trim(), channel = ch,
                    mediaUrl = up.url, mediaType = up.type, mediaMime = up.mime,
                ).onSuccess { loadChatForCurrent() }
                 .onFailure {
                     _state.value = _state.value.copy(error = "Не удалось отправить вложение")
                 }
            }.onFailure { e ->
                val msg = when {
                    e.message?.contains("413") == true -> "Файл слишком большой"
                    e.message?.contains("403") == true -> "Вы заблокированы в чате"
                    else -> "Не удалось загрузить файл"
                }
                _state.value = _state.value.copy(error = msg)
            }
            // Runs after both the success and failure paths, which unblocks send and sendMedia.
            _state.value = _state.value.copy(sending = false, uploadProgress = null)
            // Удаляем файл; ошибки игнорируем.
            runCatching { file.delete() }
        }
    }

    fun report(id: Long) {
        // The result is ignored, and the UI gets no success or error feedback.
        viewModelScope.launch { backend.reportMessage(id) }
    }

    fun deleteMessage(id: Long) {
        viewModelScope.launch {
            // The message is removed from the list only after the backend confirms the deletion.
            backend.deleteChatMessage(id).onSuccess {
                // Убираем сообщение из списка сразу
                _state.value = _state.value.copy(
                    messages = _state.value.messages.filterNot { it.id == id }
                )
            }
        }
    }

    fun changeNickname(newNick: String) {
        val v = newNick.trim()
        // A blank nickname is rejected before any request is made.
        if (v.isEmpty()) return
        viewModelScope.launch {
            backend.updateProfile(nickname = v).onSuccess {
                _state.value = _state.value.copy(nickname = v)
            }
        }
    }

    /** Реакция — эмодзи, отправленный в текущий канал обычным сообщением. */
    fun react(emoji: String) = send(emoji)

    /** Очищает ленту на экране; сообщения на сервере остаются. */
    fun clearChat() {
        // Only local state is cleared. The next loadChatForCurrent fills the feed from the backend
        // again.
        _state.value = _state.value.copy(messages = emptyList())
    }

    /** Выход из чата: сброс аккаунта и токена; смена токена заново регистрирует устройство. */
    fun logout() {
        viewModelScope.launch {
            // The result of backend.logout is not checked, and the state is reset afterwards in
            // either case.
            backend.logout()
            _state.value = _state.value.copy(registered = false, isAccount = false, messages = emptyList())
        }
    }

    /**
     * Each digest byte becomes two lowercase hex characters, so SHA-1's 20 bytes give 40
     * characters. hexChars = 8 keeps the first 4 bytes.
     */
    private fun sha1Hex(src: String, hexChars: Int): String {
        val md = MessageDigest.getInstance("SHA-1")
        val bytes = md.digest(src.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }.take(hexChars)
    }
}
