// Handlers of BackendStub (the stand-in for the app's backend) for the non-admin calls of
// BackendApi.kt: devices, accounts, profile, settings, chat, upload, alerts, reactor, shelters,
// version, donations, support and reporter status.
package stubs

import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse

private const val CHAT_MIN_INTERVAL_MS = 1_000L
private const val CHAT_REPORTS_TO_HIDE = 3
private const val USER_ALERT_TTL_MS = 2 * 60 * 60_000L
private const val PENDING_WINDOW_MS = 24 * 60 * 60_000L
private const val REACTOR_ACTIVE_MS = 60_000L
private val CHANNEL = Regex("[A-Za-z0-9_-]{1,32}")

private fun ok(extra: Map<String, Any?> = emptyMap()) = jsonResponse(mapOf("ok" to true) + extra)

internal fun BackendStub.registerDevice(c: Ctx): MockResponse {
    val id = c.requireStr("deviceId").trim()
    if (id.isEmpty() || id.length > 128 || id.startsWith("acc:")) throw HttpError(400, "bad_deviceId")
    val nickname = c.str("nickname")?.takeIf { it.isNotBlank() }?.let(::checkNickname)
    val device = devices.getOrPut(id) { Device(id, issueToken(id), "Гость-" + sha1Hex(id, 4), null, null, null) }
    nickname?.let { device.nickname = it }
    c.str("avatar")?.let { device.avatar = it }
    c.str("color")?.let { device.color = it }
    c.str("region")?.let { device.region = it }
    lastSeen[id] = now()
    return jsonResponse(
        mapOf(
            "token" to device.token, "nickname" to device.nickname, "deviceId" to id,
            "avatar" to device.avatar, "color" to device.color, "region" to device.region,
        )
    )
}

internal fun BackendStub.authRegister(c: Ctx): MockResponse {
    val account = newAccount(c.requireStr("nickname"), c.requireStr("password"), "user")
    return jsonResponse(account.json(issueToken("acc:${account.id}")))
}

internal fun BackendStub.authLogin(c: Ctx): MockResponse {
    val nickname = c.requireStr("nickname").trim()
    val password = c.requireStr("password")
    val account = accounts.values.firstOrNull { it.nickname.equals(nickname, ignoreCase = true) }
    if (account == null || hashPassword(account.salt, password) != account.passwordHash) {
        throw HttpError(401, "wrong_nickname_or_password")
    }
    account.lastSeen = now()
    return jsonResponse(account.json(issueToken("acc:${account.id}")))
}

internal fun BackendStub.authMe(c: Ctx): MockResponse {
    val account = accountCaller(c).account!!
    return jsonResponse(account.json(c.req.getHeader("Authorization")!!.substring(7).trim()))
}

internal fun BackendStub.updateProfile(c: Ctx): MockResponse {
    val caller = caller(c)
    val nickname = c.str("nickname")?.let(::checkNickname)
    val account = caller.account
    if (account != null) {
        if (nickname != null && accounts.values.any { it !== account && it.nickname.equals(nickname, ignoreCase = true) }) {
            throw HttpError(409, "nickname_taken")
        }
        nickname?.let { account.nickname = it }
        c.str("avatar")?.let { account.avatar = it.ifEmpty { null } }
        c.str("color")?.let { account.color = it.ifEmpty { null } }
        c.str("region")?.let { account.region = it.ifEmpty { null } }
    } else {
        val device = caller.device!!
        nickname?.let { device.nickname = it }
        c.str("avatar")?.let { device.avatar = it.ifEmpty { null } }
        c.str("color")?.let { device.color = it.ifEmpty { null } }
        c.str("region")?.let { device.region = it.ifEmpty { null } }
    }
    return jsonResponse(
        mapOf("nickname" to caller.nickname, "avatar" to caller.avatar, "color" to caller.color, "region" to caller.region)
    )
}

internal fun BackendStub.getSettings(c: Ctx): MockResponse =
    jsonResponse(mapOf("settings" to accountCaller(c).account!!.settings))

internal fun BackendStub.putSettings(c: Ctx): MockResponse {
    val account = accountCaller(c).account!!
    val settings = c.requireStr("settings")
    if (settings.length > 64 * 1024) throw HttpError(413, "settings_too_large")
    if (parseObject(settings) == null) throw HttpError(400, "settings_must_be_json_object")
    account.settings = settings
    return ok()
}

private fun channelOf(raw: String?): String =
    (raw ?: "general").also { if (!CHANNEL.matches(it)) throw HttpError(400, "bad_channel") }

/** Messages with an id above since (0 = from the start), at most the latest 100, oldest first. */
internal fun BackendStub.getChat(c: Ctx): MockResponse {
    val caller = caller(c)
    val since = c.queryLong("since") ?: 0L
    val channel = channelOf(c.query("channel"))
    val list = messages.filter { it.channel == channel && it.id > since && !it.hidden }.takeLast(100)
    return jsonResponse(mapOf("messages" to list.map { it.json(caller.key) }))
}

internal fun BackendStub.postChat(c: Ctx): MockResponse {
    val caller = activeCaller(c)
    val text = c.requireStr("text").trim()
    val channel = channelOf(c.str("channel"))
    val mediaUrl = c.str("mediaUrl")?.takeIf { it.isNotBlank() }
    if (text.isEmpty() && mediaUrl == null) throw HttpError(400, "empty_message")
    if (text.length > 1000) throw HttpError(400, "text_longer_than_1000")
    val now = now()
    lastChatPost[caller.key]?.let { if (now - it < CHAT_MIN_INTERVAL_MS) throw HttpError(429, "too_fast") }
    lastChatPost[caller.key] = now
    val message = ChatMessage(
        nextId("chat"), channel, caller.key, caller.nickname, caller.avatar, caller.color, text,
        mediaUrl, mediaUrl?.let { c.str("mediaType") }, mediaUrl?.let { c.str("mediaMime") }, now,
        hidden = autoModerationHides(text),
    )
    messages += message
    if (!message.hidden) {
        publish("chat:$channel", mapOf("type" to "chat", "channel" to channel, "message" to message.json(null) - "mine"))
    }
    return jsonResponse(mapOf("id" to message.id, "text" to text, "ts" to now))
}

internal fun BackendStub.deleteMessage(c: Ctx, id: Long): MockResponse {
    val caller = caller(c)
    val message = messages.firstOrNull { it.id == id } ?: throw HttpError(404, "no_such_message")
    if (message.senderKey != caller.key && !caller.isAdmin) throw HttpError(403, "not_your_message")
    messages.remove(message)
    return ok()
}

internal fun BackendStub.reportMessage(c: Ctx, id: Long): MockResponse {
    val caller = caller(c)
    val message = messages.firstOrNull { it.id == id } ?: throw HttpError(404, "no_such_message")
    message.reporters += caller.key
    if (message.reporters.size >= CHAT_REPORTS_TO_HIDE) message.hidden = true
    return ok(mapOf("reports" to message.reporters.size))
}

internal fun BackendStub.upload(c: Ctx): MockResponse {
    activeCaller(c)
    // The server keeps at most maxUploadBytes + 64 KiB of a body; a cut-off body was too large.
    if (c.req.bodySize > c.req.body.size) throw HttpError(413, "file_too_large")
    val boundary = c.req.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        ?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "expected_multipart")
    val reader = MultipartReader(c.req.body.clone(), boundary)
    var found: Media? = null
    var fileName = ""
    runCatching {
        while (found == null) {
            val part = reader.nextPart() ?: break
            val disposition = part.headers["Content-Disposition"].orEmpty()
            if (Regex("""\bname="file"""").containsMatchIn(disposition)) {
                fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty()
                found = Media(part.body.readByteArray(), part.headers["Content-Type"] ?: mimeFromName(fileName))
            }
        }
    }.onFailure { throw HttpError(400, "bad_multipart") }
    val file = found ?: throw HttpError(400, "missing_part_file")
    if (file.bytes.isEmpty()) throw HttpError(400, "empty_file")
    if (file.bytes.size > maxUploadBytes) throw HttpError(413, "file_too_large")
    val id = sha1Hex(nextId("media").toString() + fileName + file.bytes.size, 16)
    media[id] = file
    val type = file.mime.substringBefore('/').takeIf { it in setOf("image", "video", "audio") } ?: "file"
    return jsonResponse(mapOf("url" to "${c.origin}/media/$id", "type" to type, "mime" to file.mime))
}

private fun mimeFromName(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
    "jpg", "jpeg" -> "image/jpeg"
    "png" -> "image/png"
    "gif" -> "image/gif"
    "webp" -> "image/webp"
    "mp4" -> "video/mp4"
    "webm" -> "video/webm"
    "ogg", "oga" -> "audio/ogg"
    "m4a" -> "audio/mp4"
    else -> "application/octet-stream"
}

internal fun BackendStub.serveMedia(id: String): MockResponse {
    val file = media[id] ?: throw HttpError(404, "no_such_media")
    return bytesResponse(file.bytes, file.mime)
}

/** Alerts newer than since (ms), newest first, optionally for one region (id or name). */
internal fun BackendStub.getAlerts(c: Ctx): MockResponse {
    val since = c.queryLong("since") ?: 0L
    val region = c.query("region")
    val now = now()
    val list = alerts.filter { it.ts > since && it.visible(now) && it.matchesRegion(region) }
    return jsonResponse(mapOf("alerts" to list.asReversed().take(200).map { it.json() }))
}

/** Alerts of the last 24 hours that this device or account has not acknowledged yet. */
internal fun BackendStub.pendingAlerts(c: Ctx): MockResponse {
    val done = acked[caller(c).key].orEmpty()
    val region = c.query("region")
    val now = now()
    val list = alerts.filter {
        it.ts > now - PENDING_WINDOW_MS && it.id !in done && it.visible(now) && it.matchesRegion(region)
    }
    return jsonResponse(mapOf("alerts" to list.asReversed().map { it.json() }))
}

internal fun BackendStub.ackAlerts(c: Ctx): MockResponse {
    val key = caller(c).key
    val ids = (c.body["ids"] as? List<*>)?.map { (it as? Number)?.toLong() ?: throw HttpError(400, "bad_ids") }
        ?: throw HttpError(400, "missing_ids")
    acked.getOrPut(key) { mutableSetOf() } += ids.filter { id -> alerts.any { it.id == id } }
    return ok()
}

/** Only approved reporters and admins may raise alerts; they expire after two hours. */
internal fun BackendStub.userAlert(c: Ctx): MockResponse {
    val account = activeCaller(c).account
    if (account == null || (account.reporterStatus != "approved" && account.role != "admin")) {
        throw HttpError(403, "reporter_not_approved")
    }
    val region = c.requireStr("region").trim()
    val title = c.requireStr("title").trim()
    if (region.isEmpty() || title.isEmpty()) throw HttpError(400, "region_and_title_required")
    val expiresAt = now() + USER_ALERT_TTL_MS
    val alert = createAlert(
        region, c.str("regionId") ?: regionIdOf(region), c.str("district"), title, c.requireStr("body"),
        c.str("severity") ?: "warning", c.str("type") ?: "unknown", "user:${account.nickname}", null,
        c.double("lat"), c.double("lon"), expiresAt,
    )
    return ok(mapOf("id" to alert.id, "expiresAt" to expiresAt, "notified" to alert.notified))
}

/** A region given as an id such as "belgorod" doubles as regionId; a display name does not. */
internal fun regionIdOf(region: String): String? = region.takeIf { Regex("[a-z_]+").matches(it) }

internal fun BackendStub.postReactor(c: Ctx): MockResponse {
    val caller = activeCaller(c)
    val region = c.requireStr("region")
    val raw = c.body["payload"] as? Map<*, *> ?: throw HttpError(400, "missing_payload")
    @Suppress("UNCHECKED_CAST")
    val payload = wholeNumbers(raw) as Map<String, Any?>
    val post = ReactorPost(caller, region, payload, now())
    reactor[caller.key] = post
    publish("reactor", mapOf("type" to "reactor", "broadcast" to post.json()))
    return ok()
}

internal fun BackendStub.reactorActive(): MockResponse {
    val since = now() - REACTOR_ACTIVE_MS
    reactor.values.removeIf { it.ts < since }
    return jsonResponse(mapOf("active" to reactor.values.sortedByDescending { it.ts }.map { it.json() }))
}

/** Shelters within radius metres (default 8000, at most 100 km), nearest first. */
internal fun BackendStub.getShelters(c: Ctx): MockResponse {
    val lat = c.queryDouble("lat") ?: throw HttpError(400, "missing_lat")
    val lon = c.queryDouble("lon") ?: throw HttpError(400, "missing_lon")
    val radius = c.queryDouble("radius") ?: 8000.0
    if (radius <= 0 || radius > 100_000) throw HttpError(400, "radius_1_to_100000")
    val near = shelters.map { it to haversineMetres(lat, lon, it.lat, it.lon) }
        .filter { it.second <= radius }.sortedBy { it.second }.take(100)
    return jsonResponse(mapOf("shelters" to near.map { it.first.json() }))
}

internal fun BackendStub.getVersion(c: Ctx): MockResponse = jsonResponse(
    mapOf(
        "versionCode" to version.code, "versionName" to version.name, "changelog" to version.changelog,
        "mandatory" to version.mandatory, "apkUrl" to "${c.origin}/files/detector-${version.code}.apk",
    )
)

internal fun BackendStub.serveApk(name: String): MockResponse {
    if (name != "detector-${version.code}.apk") throw HttpError(404, "no_such_file")
    return bytesResponse(version.apk, "application/vnd.android.package-archive")
}

internal fun BackendStub.getDonations(): MockResponse = with(donations) {
    val percent = if (goal > 0) (raised.toLong() * 100 / goal).coerceIn(0, 100).toInt() else 0
    jsonResponse(
        mapOf(
            "title" to title, "note" to note, "goal" to goal, "raised" to raised, "currency" to currency,
            "percent" to percent, "updatedAt" to updatedAt,
        )
    )
}

internal fun BackendStub.submitSupport(c: Ctx): MockResponse {
    val caller = caller(c)
    val text = c.requireStr("text").trim()
    if (text.isEmpty() || text.length > 4000) throw HttpError(400, "text_length_1_to_4000")
    tickets += SupportTicket(
        nextId("support"), caller.nickname, text, c.str("contact"), c.str("appVersion"), c.str("platform"), now(),
    )
    return ok()
}

internal fun BackendStub.reporterApply(c: Ctx): MockResponse {
    val account = accountCaller(c).account!!
    val note = c.str("note")?.trim()
    if ((note?.length ?: 0) > 1000) throw HttpError(400, "note_longer_than_1000")
    if (account.reporterStatus != "approved") {
        account.reporterStatus = "pending"
        account.reporterNote = note
        account.reporterAt = now()
    }
    return ok(mapOf("status" to account.reporterStatus, "account" to true))
}
