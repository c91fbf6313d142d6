// Records held in memory by BackendStub, the stand-in for the app's own backend (BackendApi.kt),
// and their JSON shapes: camelCase for the app's calls, snake_case for the api/admin/* rows.
package stubs

internal class Device(
    val id: String,
    val token: String,
    var nickname: String,
    var avatar: String?,
    var color: String?,
    var region: String?,
)

internal class Account(
    val id: Long,
    var nickname: String,
    val salt: String,
    val passwordHash: String,
    var role: String,
    val createdAt: Long,
) {
    var reporterStatus = "none"
    var reporterNote: String? = null
    var reporterAt: Long? = null
    var banned = false
    var avatar: String? = null
    var color: String? = null
    var region: String? = null
    var settings: String? = null
    var lastSeen = createdAt

    fun json(token: String) = mapOf(
        "token" to token, "id" to id, "nickname" to nickname, "role" to role,
        "reporterStatus" to reporterStatus, "avatar" to avatar, "color" to color,
        "region" to region, "banned" to banned,
    )

    fun adminJson() = mapOf(
        "id" to id, "nickname" to nickname, "role" to role, "reporter_status" to reporterStatus,
        "banned" to (if (banned) 1 else 0), "region" to region, "created_at" to createdAt,
        "last_seen" to lastSeen,
    )

    fun reporterJson() = mapOf(
        "id" to id, "nickname" to nickname, "reporter_status" to reporterStatus,
        "reporter_note" to reporterNote, "reporter_at" to reporterAt, "region" to region,
        "banned" to (if (banned) 1 else 0),
    )
}

/**
 * Whoever a bearer token belongs to. [key] is the deviceId for a registered device and
 * "acc:<id>" for an account, so sha1Hex(key) is exactly the app's authorHash rule.
 */
internal class Caller(val key: String, val device: Device?, val account: Account?) {
    val hash: String = sha1Hex(key)
    val nickname: String get() = account?.nickname ?: device!!.nickname
    val avatar: String? get() = account?.avatar ?: device?.avatar
    val color: String? get() = account?.color ?: device?.color
    val region: String? get() = account?.region ?: device?.region
    val isAdmin: Boolean get() = account?.role == "admin"
}

internal class ChatMessage(
    val id: Long,
    val channel: String,
    val senderKey: String,
    val nickname: String,
    val avatar: String?,
    val color: String?,
    val text: String,
    val mediaUrl: String?,
    val mediaType: String?,
    val mediaMime: String?,
    val ts: Long,
    var hidden: Boolean,
) {
    val reporters = mutableSetOf<String>()

    fun json(viewerKey: String?) = mapOf(
        "id" to id, "channel" to channel, "nickname" to nickname, "avatar" to avatar,
        "color" to color, "text" to text, "mediaUrl" to mediaUrl, "mediaType" to mediaType,
        "mediaMime" to mediaMime, "ts" to ts, "authorHash" to sha1Hex(senderKey),
        "mine" to (senderKey == viewerKey),
    )

    fun adminJson() = mapOf(
        "id" to id, "device_id" to senderKey, "nickname" to nickname, "text" to text,
        "reports" to reporters.size, "hidden" to (if (hidden) 1 else 0), "created_at" to ts,
    )
}

internal class Alert(
    val id: Long,
    val region: String,
    val regionId: String?,
    val district: String?,
    val title: String,
    val body: String,
    val severity: String,
    val type: String,
    val source: String,
    val link: String?,
    val lat: Double?,
    val lon: Double?,
    val ts: Long,
    val expiresAt: Long?,
) {
    var dupCount = 1
    var mergedInto: Long? = null
    var hidden = false
    /** Devices the alert was pushed to when it was raised. */
    var notified = 0

    fun visible(now: Long) = !hidden && mergedInto == null && (expiresAt == null || expiresAt > now)

    fun matchesRegion(filter: String?) = filter == null || filter == "all" ||
        filter.equals(regionId, ignoreCase = true) || filter.equals(region, ignoreCase = true)

    fun json() = mapOf(
        "id" to id, "region" to region, "title" to title, "body" to body, "severity" to severity,
        "source" to source, "link" to link, "ts" to ts, "regionId" to regionId,
        "district" to district, "type" to type, "lat" to lat, "lon" to lon, "dupCount" to dupCount,
    )

    fun adminJson() = mapOf(
        "id" to id, "region" to region, "region_id" to regionId, "district" to district,
        "title" to title, "severity" to severity, "type" to type, "source" to source,
        "created_at" to ts, "merged_into" to mergedInto, "dup_count" to dupCount,
        "hidden" to (if (hidden) 1 else 0),
    )
}

internal class ReactorPost(val caller: Caller, val region: String, val payload: Map<String, Any?>, val ts: Long) {
    fun json() = mapOf(
        "deviceHash" to caller.hash, "nickname" to caller.nickname, "avatar" to caller.avatar,
        "color" to caller.color, "region" to region, "payload" to payload, "ts" to ts,
    )
}

internal class SupportTicket(
    val id: Long,
    val nickname: String,
    val text: String,
    val contact: String?,
    val appVersion: String?,
    val platform: String?,
    val ts: Long,
) {
    var status = "open"
    var adminReply: String? = null

    fun json() = mapOf(
        "id" to id, "nickname" to nickname, "text" to text, "contact" to contact,
        "appVersion" to appVersion, "platform" to platform, "status" to status, "ts" to ts,
        "adminReply" to adminReply,
    )
}

internal class Media(val bytes: ByteArray, val mime: String)

/** A shelter from the data file (stubs/shelters.json); the fields are ShelterDto's. */
internal data class Shelter(
    val id: String,
    val name: String,
    val lat: Double,
    val lon: Double,
    val kind: String = "shelter",
    val note: String? = null,
    val source: String = "osm",
) {
    fun json() = mapOf("id" to id, "name" to name, "lat" to lat, "lon" to lon, "kind" to kind, "note" to note, "source" to source)
}

/** An alert as read from the file given to main with --alerts; see BackendStub.addAlert. */
data class AlertSeed(
    val region: String,
    val title: String,
    val body: String = "",
    val severity: String = "warning",
    val type: String = "unknown",
    val regionId: String? = null,
    val district: String? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val source: String = "stub",
    val link: String? = null,
)
