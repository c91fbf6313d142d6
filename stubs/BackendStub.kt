// Replaces the app's own backend: every REST call declared in BackendApi.kt (api/...) and the /ws
// WebSocket that BackendWebSocket.kt connects to, backed by an in-memory store. It also serves the
// uploaded media and the update APK it hands out. Handlers: BackendRoutes.kt, BackendAdmin.kt,
// BackendSocket.kt; the AI parts are plain stand-ins in BackendAi.kt.
package stubs

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom

class BackendStub(
    sheltersFile: File = File("stubs/shelters.json"),
    internal val maxUploadBytes: Long = 10L * 1024 * 1024,
) {
    private val server = MockWebServer()
    private val random = SecureRandom()
    private val counters = mutableMapOf<String, Long>()

    /** Guards all state below; every request and socket event runs under it. */
    internal val lock = Any()
    internal val shelters: List<Shelter> = readJsonList(sheltersFile, Shelter::class.java)
    internal val devices = mutableMapOf<String, Device>()
    internal val accounts = sortedMapOf<Long, Account>()
    internal val tokens = mutableMapOf<String, String>()
    internal val bannedDevices = mutableSetOf<String>()
    internal val lastSeen = mutableMapOf<String, Long>()
    internal val messages = mutableListOf<ChatMessage>()
    internal val lastChatPost = mutableMapOf<String, Long>()
    internal val alerts = mutableListOf<Alert>()
    internal val acked = mutableMapOf<String, MutableSet<Long>>()
    internal val reactor = mutableMapOf<String, ReactorPost>()
    internal val tickets = mutableListOf<SupportTicket>()
    internal val media = mutableMapOf<String, Media>()
    internal val sockets = mutableListOf<Socket>()
    internal var autoChat = false
    internal var autoChatUpdatedAt = 0L
    internal var version = AppVersion(1, "1.0", "", false, placeholderApk("1.0"))
    internal var donations = Donations("Сбор на сервер", "", 100_000, 0, "RUB", now())

    internal class AppVersion(val code: Int, val name: String, val changelog: String, val mandatory: Boolean, val apk: ByteArray)

    internal class Donations(val title: String, val note: String, val goal: Int, val raised: Int, val currency: String, val updatedAt: Long)

    /** Starts on the loopback interface; port 0 picks a free one. Returns the base URL ending in "/". */
    fun start(port: Int = 0): String {
        server.bodyLimit = maxUploadBytes + 64 * 1024
        serve(server) { c -> if (c.path == "ws") upgrade(c) else synchronized(lock) { route(c) } }
        return startOnLoopback(server, port)
    }

    fun shutdown() {
        synchronized(lock) { sockets.toList() }.forEach { it.ws?.close(1001, "server shutdown") }
        server.shutdown()
    }

    /** Creates an account as api/auth/register would, with the given role; returns its id. */
    fun createAccount(nickname: String, password: String, role: String = "admin"): Long = synchronized(lock) {
        require(role == "user" || role == "admin") { "role must be user or admin" }
        try {
            newAccount(nickname, password, role).id
        } catch (e: HttpError) {
            throw IllegalArgumentException("${e.message} for account $nickname")
        }
    }

    /** Adds an alert as an admin would; it is listed by api/alerts and pushed to "alerts" subscribers. */
    fun addAlert(
        region: String,
        title: String,
        body: String = "",
        severity: String = "warning",
        type: String = "unknown",
        regionId: String? = null,
        district: String? = null,
        lat: Double? = null,
        lon: Double? = null,
        source: String = "stub",
        link: String? = null,
    ): Long = synchronized(lock) {
        createAlert(region, regionId, district, title, body, severity, type, source, link, lat, lon, null).id
    }

    fun setVersion(
        versionCode: Int,
        versionName: String,
        changelog: String = "",
        mandatory: Boolean = false,
        apk: ByteArray = placeholderApk(versionName),
    ) = synchronized(lock) { version = AppVersion(versionCode, versionName, changelog, mandatory, apk) }

    fun setDonations(title: String, goal: Int, raised: Int, note: String = "", currency: String = "RUB") =
        synchronized(lock) { donations = Donations(title, note, goal, raised, currency, now()) }

    private fun placeholderApk(versionName: String) = "stub apk $versionName\n".toByteArray()

    private fun route(c: Ctx): MockResponse {
        val p = c.path
        when {
            p.startsWith("api/admin/") -> return adminRoute(c)
            c.method == "GET" && p.startsWith("media/") -> return serveMedia(p.removePrefix("media/"))
            c.method == "GET" && p.startsWith("files/") -> return serveApk(p.removePrefix("files/"))
        }
        CHAT_ACTION.matchEntire(p)?.takeIf { c.method == "POST" }?.let { m ->
            val id = m.groupValues[1].toLongOrNull() ?: throw HttpError(404, "no_such_message")
            return if (m.groupValues[2] == "delete") deleteMessage(c, id) else reportMessage(c, id)
        }
        return when ("${c.method} $p") {
            "POST api/register" -> registerDevice(c)
            "POST api/auth/register" -> authRegister(c)
            "POST api/auth/login" -> authLogin(c)
            "GET api/auth/me" -> authMe(c)
            "PUT api/profile" -> updateProfile(c)
            "GET api/account/settings" -> getSettings(c)
            "PUT api/account/settings" -> putSettings(c)
            "GET api/chat" -> getChat(c)
            "POST api/chat" -> postChat(c)
            "POST api/upload" -> upload(c)
            "GET api/alerts" -> getAlerts(c)
            "GET api/alerts/pending" -> pendingAlerts(c)
            "POST api/alerts/ack" -> ackAlerts(c)
            "POST api/user-alert" -> userAlert(c)
            "POST api/reactor" -> postReactor(c)
            "GET api/reactor/active" -> reactorActive()
            "GET api/online" -> jsonResponse(mapOf("online" to onlineCount()))
            "GET api/shelters" -> getShelters(c)
            "POST api/shelters/ai" -> aiShelters(c)
            "GET api/version" -> getVersion(c)
            "GET api/donations" -> getDonations()
            "POST api/support" -> submitSupport(c)
            "POST api/reporter/apply" -> reporterApply(c)
            else -> throw HttpError(404, "not_found")
        }
    }

    internal fun nextId(kind: String): Long = ((counters[kind] ?: 0L) + 1).also { counters[kind] = it }

    internal fun issueToken(key: String): String {
        val bytes = ByteArray(16).also(random::nextBytes)
        return bytes.joinToString("") { "%02x".format(it) }.also { tokens[it] = key }
    }

    internal fun hashPassword(salt: String, password: String): String =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray())
            .joinToString("") { "%02x".format(it) }

    internal fun newAccount(nickname: String, password: String, role: String): Account {
        val nick = checkNickname(nickname)
        if (password.length < 4 || password.length > 128) throw HttpError(400, "password_length_4_to_128")
        if (accounts.values.any { it.nickname.equals(nick, ignoreCase = true) }) throw HttpError(400, "nickname_taken")
        val salt = ByteArray(8).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        val account = Account(nextId("account"), nick, salt, hashPassword(salt, password), role, now())
        accounts[account.id] = account
        return account
    }

    /** Resolves "Authorization: Bearer <token>" to its device or account, or answers 401. */
    internal fun caller(c: Ctx): Caller {
        val header = c.req.getHeader("Authorization") ?: throw HttpError(401, "missing_authorization")
        if (!header.startsWith("Bearer ", ignoreCase = true)) throw HttpError(401, "expected_bearer")
        val key = tokens[header.substring(7).trim()] ?: throw HttpError(401, "unknown_token")
        val now = now()
        lastSeen[key] = now
        if (!key.startsWith("acc:")) return Caller(key, devices.getValue(key), null)
        val account = accounts[key.removePrefix("acc:").toLong()] ?: throw HttpError(401, "account_deleted")
        account.lastSeen = now
        return Caller(key, null, account)
    }

    internal fun activeCaller(c: Ctx): Caller = caller(c).also {
        if (it.account?.banned == true || it.key in bannedDevices) throw HttpError(403, "banned")
    }

    internal fun accountCaller(c: Ctx): Caller =
        caller(c).also { if (it.account == null) throw HttpError(403, "account_required") }

    internal fun createAlert(
        region: String, regionId: String?, district: String?, title: String, body: String,
        severity: String, type: String, source: String, link: String?, lat: Double?, lon: Double?,
        expiresAt: Long?,
    ): Alert {
        val alert = Alert(
            nextId("alert"), region, regionId, district, title, body, severity, type, source, link,
            lat, lon, now(), expiresAt,
        )
        alerts += alert
        alert.notified = publish("alerts", mapOf("type" to "alert", "alert" to alert.json()))
        return alert
    }

    /** Distinct callers seen over REST in the last five minutes plus devices with an open socket. */
    internal fun onlineCount(): Int {
        val since = now() - 5 * 60_000
        return (lastSeen.filterValues { it >= since }.keys + sockets.map { it.device }).size
    }

    companion object {
        private val CHAT_ACTION = Regex("""api/chat/([0-9]+)/(delete|report)""")
    }
}

internal fun now(): Long = System.currentTimeMillis()

internal fun checkNickname(raw: String): String {
    val nick = raw.trim()
    if (nick.length < 2 || nick.length > 32) throw HttpError(400, "nickname_length_2_to_32")
    return nick
}
