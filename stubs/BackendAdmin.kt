// Handlers of BackendStub (the stand-in for the app's backend) for every api/admin/* call in
// BackendApi.kt. All of them answer 401 without a valid bearer and 403 unless it belongs to an
// account whose role is "admin".
package stubs

import okhttp3.mockwebserver.MockResponse

private const val DEDUP_WINDOW_MS = 15 * 60_000L
private val SUPPORT_ACTION = Regex("""api/admin/support/([0-9]+)/(resolve|reply)""")

internal fun BackendStub.adminRoute(c: Ctx): MockResponse {
    val me = caller(c)
    if (!me.isAdmin) throw HttpError(403, "admin_only")
    SUPPORT_ACTION.matchEntire(c.path)?.takeIf { c.method == "POST" }?.let { m ->
        val ticket = tickets.firstOrNull { it.id == m.groupValues[1].toLongOrNull() }
            ?: throw HttpError(404, "no_such_ticket")
        if (m.groupValues[2] == "reply") {
            val action = c.requireStr("action")
            if (action != "close" && action != "reply") throw HttpError(400, "action_must_be_close_or_reply")
            ticket.adminReply = c.requireStr("reply")
            if (action == "reply") return done()
        }
        ticket.status = "resolved"
        return done()
    }
    return when ("${c.method} ${c.path.removePrefix("api/admin/")}") {
        "GET accounts" -> jsonResponse(mapOf("accounts" to accounts.values.map { it.adminJson() }, "meId" to me.account!!.id))
        "GET reporters" -> {
            val status = c.query("status") ?: "pending"
            val rows = accounts.values.filter { if (status == "all") it.reporterStatus != "none" else it.reporterStatus == status }
            jsonResponse(mapOf("reporters" to rows.map { it.reporterJson() }))
        }
        "POST reporter/approve" -> done { targetAccount(c).reporterStatus = "approved" }
        "POST reporter/reject" -> done { targetAccount(c).reporterStatus = "rejected" }
        "POST account/role" -> done {
            val role = c.requireStr("role")
            if (role != "user" && role != "admin") throw HttpError(400, "role_must_be_user_or_admin")
            otherAccount(c, me).role = role
        }
        "POST account/ban" -> done { otherAccount(c, me).banned = true }
        "POST account/unban" -> done { targetAccount(c).banned = false }
        "POST account/delete" -> done {
            val account = otherAccount(c, me)
            accounts.remove(account.id)
            tokens.values.removeIf { it == "acc:${account.id}" }
        }
        "GET support" -> jsonResponse(mapOf("items" to tickets.asReversed().map { it.json() }))
        "GET reports" -> {
            val rows = messages.filter { it.reporters.isNotEmpty() || it.hidden }.asReversed()
            jsonResponse(mapOf("reports" to rows.map { it.adminJson() }))
        }
        "GET alerts" -> jsonResponse(mapOf("alerts" to alerts.asReversed().take(500).map { it.adminJson() }))
        "POST message/hide" -> done { targetMessage(c).hidden = true }
        "POST message/unhide" -> done { targetMessage(c).hidden = false }
        "POST alert/hide" -> done { targetAlert(c).hidden = true }
        "PATCH alert" -> done {
            val alert = targetAlert(c)
            alert.hidden = (c.double("hidden") ?: throw HttpError(400, "missing_hidden")) == 1.0
            c.double("mergedInto")?.let { alert.mergedInto = it.toLong() }
        }
        "POST alert/delete" -> done { alerts.remove(targetAlert(c)) }
        "POST alert" -> {
            val region = c.requireStr("region").trim()
            val title = c.requireStr("title").trim()
            if (region.isEmpty() || title.isEmpty()) throw HttpError(400, "region_and_title_required")
            val alert = createAlert(
                region, regionIdOf(region), c.str("district"), title, c.requireStr("body"),
                c.str("severity") ?: "warning", c.str("type") ?: "unknown", "admin", null, null, null, null,
            )
            jsonResponse(mapOf("ok" to true, "note" to "Разослано на устройств: ${alert.notified}"))
        }
        "POST dedup" -> jsonResponse(mapOf("ok" to true, "merged" to dedupAlerts()))
        "GET moderation" -> moderation()
        "POST moderation" -> {
            autoChat = c.bool("autoChat") ?: throw HttpError(400, "missing_autoChat")
            autoChatUpdatedAt = now()
            moderation()
        }
        "POST ban" -> done {
            val key = c.requireStr("deviceId").trim()
            val account = key.takeIf { it.startsWith("acc:") }
                ?.removePrefix("acc:")?.toLongOrNull()?.let { accounts[it] }
            when {
                account === me.account -> throw HttpError(400, "cannot_ban_yourself")
                account != null -> account.banned = true
                key.isEmpty() -> throw HttpError(400, "missing_deviceId")
                else -> bannedDevices += key
            }
        }
        else -> throw HttpError(404, "not_found")
    }
}

private fun done(action: () -> Unit = {}): MockResponse {
    action()
    return jsonResponse(mapOf("ok" to true))
}

private fun BackendStub.moderation() =
    jsonResponse(mapOf("ok" to true, "autoChat" to autoChat, "updatedAt" to autoChatUpdatedAt))

/** Target of an admin call: {id} (IdRequest, RoleRequest) or {accountId, reason} (AccountIdRequest). */
private fun BackendStub.targetAccount(c: Ctx): Account {
    val id = c.double("id") ?: c.double("accountId") ?: throw HttpError(400, "missing_id")
    return accounts[id.toLong()] ?: throw HttpError(404, "no_such_account")
}

private fun BackendStub.otherAccount(c: Ctx, me: Caller): Account =
    targetAccount(c).also { if (it === me.account) throw HttpError(400, "not_on_your_own_account") }

private fun BackendStub.targetMessage(c: Ctx): ChatMessage =
    c.requireLong("id").let { id -> messages.firstOrNull { it.id == id } } ?: throw HttpError(404, "no_such_message")

private fun BackendStub.targetAlert(c: Ctx): Alert =
    c.requireLong("id").let { id -> alerts.firstOrNull { it.id == id } } ?: throw HttpError(404, "no_such_alert")

/**
 * Folds alerts with the same region, type and title raised within 15 minutes of the first one into
 * that first one (merged_into, dup_count). Returns how many were folded.
 */
private fun BackendStub.dedupAlerts(): Int {
    var merged = 0
    val primaries = mutableListOf<Alert>()
    for (alert in alerts.filter { it.mergedInto == null && !it.hidden }.sortedBy { it.ts }) {
        val primary = primaries.lastOrNull {
            (it.regionId ?: it.region).equals(alert.regionId ?: alert.region, ignoreCase = true) &&
                it.type == alert.type && it.title.equals(alert.title, ignoreCase = true) &&
                alert.ts - it.ts <= DEDUP_WINDOW_MS
        }
        if (primary == null) {
            primaries += alert
        } else {
            alert.mergedInto = primary.id
            primary.dupCount++
            merged++
        }
    }
    return merged
}
