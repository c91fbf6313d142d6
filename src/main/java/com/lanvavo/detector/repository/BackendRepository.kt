/*
 * Turns each backend API call for chat, alerts, shelters, support, accounts, admin tools, uploads
 * and settings sync into a suspend function that returns a Result. Most public calls switch to
 * Dispatchers.IO and wrap their work in runCatching. Authentication comes from bearer(), which
 * reads the stored token from UserPrefsStore. When no token is stored, a call either fails with an
 * error string such as not_registered, not_account or not_logged_in, or first registers the device
 * through ensureRegisteredBearer. Account login and registration store the session first and then
 * sync settings: a push after registration, a pull after login.
 */
package com.lanvavo.detector.repository

import com.lanvavo.detector.data.UserPrefsStore
import com.lanvavo.detector.network.AccountIdRequest
import com.lanvavo.detector.network.AckRequest
import com.lanvavo.detector.network.AccountResponse
import com.lanvavo.detector.network.AdminAccountsResponse
import com.lanvavo.detector.network.AdminAlertRow
import com.lanvavo.detector.network.AdminCreateAlertRequest
import com.lanvavo.detector.network.AdminReportRow
import com.lanvavo.detector.network.AdminReporterRow
import com.lanvavo.detector.network.AiMessage
import com.lanvavo.detector.network.AiRequest
import com.lanvavo.detector.network.AlertPatchRequest
import com.lanvavo.detector.network.AlertDto
import com.lanvavo.detector.network.AuthRequest
import com.lanvavo.detector.network.BackendApi
import com.lanvavo.detector.network.BanRequest
import com.lanvavo.detector.network.ChatMessageDto
import com.lanvavo.detector.network.DonationsResponse
import com.lanvavo.detector.network.GenericOk
import com.lanvavo.detector.network.IdRequest
import com.lanvavo.detector.network.ModerationRequest
import com.lanvavo.detector.network.ProfileRequest
import com.lanvavo.detector.network.ProgressRequestBody
import com.lanvavo.detector.network.ReactorBroadcastDto
import com.lanvavo.detector.network.ReactorRequest
import com.lanvavo.detector.network.RegisterRequest
import com.lanvavo.detector.network.ReporterApplyRequest
import com.lanvavo.detector.network.RoleRequest
import com.lanvavo.detector.network.SendChatRequest
import com.lanvavo.detector.network.SettingsRequest
import com.lanvavo.detector.network.ShelterAiRequest
import com.lanvavo.detector.network.ShelterDto
import com.lanvavo.detector.network.SupportItem
import com.lanvavo.detector.network.SupportReplyRequest
import com.lanvavo.detector.network.SupportRequest
import com.lanvavo.detector.network.UploadResponse
import com.lanvavo.detector.network.UserAlertRequest
import com.lanvavo.detector.network.UserAlertResponse
import com.lanvavo.detector.network.VersionResponse
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps no mutable state of its own: the token, nickname and profile live in prefs, so each call
 * sees whatever session ensureRegistered, registerAccount, loginAccount or logout last wrote.
 */
class BackendRepository(
    private val api: BackendApi,
    private val prefs: UserPrefsStore
) {
    /** Ensure we have chat credentials. For account users the stored nickname is returned as is. */
    suspend fun ensureRegistered(
        desiredNickname: String? = null,
        avatar: String? = null,
        color: String? = null,
        region: String? = null
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            // An account session skips device registration: no request is sent, and the desired
            // nickname and profile arguments go unused in this branch.
            if (prefs.isAccount.first()) {
                prefs.chatNickname.first()
            } else {
                val deviceId = prefs.getOrCreateDeviceId()
                val resp = api.register(RegisterRequest(deviceId, desiredNickname, avatar, color, region))
                // The returned token is what bearer() reads afterwards, so only after this write
                // can token-based calls authenticate.
                prefs.setChatCredentials(resp.token, resp.nickname)
                // The profile is stored only when the server returned at least one of avatar,
                // color or region. For example, a response with all three null writes just the
                // token and nickname and leaves any stored profile as it was.
                if (resp.avatar != null || resp.color != null || resp.region != null) {
                    prefs.setChatProfile(resp.nickname, resp.avatar, resp.color, resp.region)
                }
                resp.nickname
            }
        }
    }

    suspend fun updateProfile(
        nickname: String? = null,
        avatar: String? = null,
        color: String? = null,
        region: String? = null
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // A missing token fails with not_registered; unlike the calls that use
            // ensureRegisteredBearer, this one never registers on its own.
            val auth = bearer() ?: error("not_registered")
            val resp = api.updateProfile(auth, ProfileRequest(nickname, avatar, color, region))
            // The server's response is what lands in prefs, not the arguments, so null arguments
            // still leave the stored profile matching the server.
            prefs.setChatProfile(resp.nickname, resp.avatar, resp.color, resp.region)
        }
    }

    /**
     * Gives null when no token is stored, otherwise the header value, e.g. token abc gives "Bearer
     * abc". Only the first emitted value is taken, so this never waits for later changes.
     */
    private suspend fun bearer(): String? =
        prefs.getChatToken().first()?.let { "Bearer $it" }

    // Each call runs on the IO dispatcher, authenticates with the bearer token and
    // wraps any failure, including a missing registration, in the returned Result.
    // --- Чат ---

    suspend fun loadChat(since: Long, channel: String): Result<List<ChatMessageDto>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val key = bearer() ?: error("not_registered")
                // since and channel go to the server unchanged, and only the messages list of the
                // response is returned.
                api.getChat(key, since, channel).messages
            }
        }

    suspend fun sendChat(text: String, channel: String = "general"): Result<Long> =
        withContext(Dispatchers.IO) {
            runCatching {
                val key = bearer() ?: error("not_registered")
                // The Result carries the id the server assigned to the new message.
                api.sendChat(key, SendChatRequest(text = text, channel = channel)).id
            }
        }

    // --- Реактор ---

    suspend fun postReactor(region: String, payload: Map<String, Any>): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                val key = bearer() ?: error("not_registered")
                // The empty let discards the response, so the Result carries Unit.
                api.postReactor(key, ReactorRequest(region = region, payload = payload)).let { }
            }
        }

    suspend fun loadReactorActive(): Result<List<ReactorBroadcastDto>> = withContext(Dispatchers.IO) {
        // Sent without any auth header, so it works before registration.
        runCatching { api.getReactorActive().active }
    }

    suspend fun reportMessage(id: Long): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            api.reportMessage(bearer() ?: error("not_registered"), id)
            // The explicit Unit makes the block's value Unit whatever the api call returns; the
            // same pattern recurs below.
            Unit
        }
    }

    suspend fun deleteChatMessage(id: Long): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            api.deleteChatMessage(bearer() ?: error("not_registered"), id)
            Unit
        }
    }

    /**
     * Отправить запрос в поддержку. Требует токена.
     */
    suspend fun submitSupport(
        text: String,
        contact: String?,
        appVersion: String,
        platform: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            api.submitSupport(
                bearer() ?: error("not_registered"),
                SupportRequest(text, contact, appVersion, platform),
            )
            Unit
        }
    }

    /**
     * Callers get a Result instead of an exception: the public calls below run on Dispatchers.IO and
     * wrap any api failure in a failed Result.
     */
    // ─── admin ───────────────────────────────────────────

    suspend fun adminSupport(): Result<List<SupportItem>> =
        adminCall { api.adminSupport(it).items }

    suspend fun adminResolveSupport(id: Long): Result<Unit> =
        adminCall { api.adminResolveSupport(it, id) }

    /** [action] is "close" (reply and close) or "reply" (reply, request stays open). */
    suspend fun adminSupportReply(id: Long, reply: String, action: String): Result<Unit> =
        adminCall { api.adminSupportReply(it, id, SupportReplyRequest(reply, action)); Unit }

    // ─── version ─────────────────────────────────────────

    suspend fun checkVersion(): Result<VersionResponse> =
        withContext(Dispatchers.IO) { runCatching { api.getVersion() } }

    // ─── alerts / shelters ─────────────────────────────────
    suspend fun loadAlerts(since: Long = 0L, region: String? = null): Result<List<AlertDto>> =
        withContext(Dispatchers.IO) { runCatching { api.getAlerts(since, region).alerts } }

    /**
     * radius defaults to 8000 and is passed through unchanged; only the shelters list is returned.
     */
    suspend fun loadShelters(lat: Double, lon: Double, radius: Int = 8000): Result<List<ShelterDto>> =
        withContext(Dispatchers.IO) { runCatching { api.getShelters(lat, lon, radius).shelters } }

    /**
     * Every public call runs on Dispatchers.IO and reports errors as a failed Result instead of
     * throwing.
     */
    // --- AI shelter search ---------------------------------------------------

    /**
     * AI-ранжирование укрытий по координатам пользователя.
     * Возвращает список ShelterDto из ответа бэкенда.
     */
    suspend fun aiFindShelters(lat: Double, lon: Double): Result<List<ShelterDto>> =
        withContext(Dispatchers.IO) {
            runCatching {
                // A missing token triggers device registration here. For an account session
                // without a token, ensureRegistered only returns the nickname and stores nothing,
                // so the fallback still fails with not_registered.
                val token = bearer() ?: ensureRegisteredBearer()
                api.aiShelters(token, ShelterAiRequest(lat, lon)).shelters
            }
        }

    // --- Donations -----------------------------------------------------------

    suspend fun loadDonations(): Result<DonationsResponse> =
        withContext(Dispatchers.IO) {
            // Needs no token.
            runCatching { api.getDonations() }
        }

    // --- User alerts ---------------------------------------------------------

    /**
     * Отчёт о дроне со стороны пользователя; возвращает ответ сервера: id созданного оповещения и
     * сколько устройств оно оповестило.
     */
    suspend fun reportDrone(
        region: String,
        title: String,
        body: String,
        severity: String = "warning",
        type: String = "unknown",
        district: String? = null,
        lat: Double? = null,
        lon: Double? = null,
        regionId: String? = null
    ): Result<UserAlertResponse> = withContext(Dispatchers.IO) {
        runCatching {
            // Uses the same registration fallback; severity defaults to warning and type to
            // unknown, and null location fields are sent as they are.
            val token = bearer() ?: ensureRegisteredBearer()
            api.postUserAlert(
                token,
                UserAlertRequest(region = region, title = title, body = body,
                                 severity = severity, type = type,
                                 district = district, lat = lat, lon = lon, regionId = regionId)
            )
        }
    }

    /**
     * Not wrapped in runCatching: the Result of ensureRegistered is ignored, so a failed
     * registration shows up only as the not_registered error on the next line, which the caller's
     * runCatching then catches.
     */
    suspend fun ensureRegisteredBearer(): String {
        ensureRegistered()
        return bearer() ?: error("not_registered")
    }

    suspend fun registerAccount(nickname: String, password: String): Result<AccountResponse> = withContext(Dispatchers.IO) {
        runCatching {
            // If the auth call throws, prefs are left untouched, because the store step comes
            // after it.
            val resp = api.authRegister(AuthRequest(nickname = nickname, password = password))
            // The settings push runs only after the new account is stored, and finishes even when
            // the stored session takes the caller's screen (and its scope) away.
            withContext(NonCancellable) {
                // The account must be stored before the push, because doSyncUp reads the token
                // through bearer() and returns early without it.
                prefs.setAccount(resp.token, resp.nickname, resp.reporterStatus, resp.id, resp.role)
                pushSettingsBestEffort()
            }
            // The response is returned even if the settings push failed, since that failure is
            // swallowed.
            resp
        }
    }

    suspend fun loginAccount(nickname: String, password: String): Result<AccountResponse> = withContext(Dispatchers.IO) {
        runCatching {
            val resp = api.authLogin(AuthRequest(nickname = nickname, password = password))
            // Best-effort pull of the server-side settings, finished as the push above is.
            withContext(NonCancellable) {
                // Storing the account first gives the pull its token; pulled values then overwrite
                // the local favorites, alert regions and city.
                prefs.setAccount(resp.token, resp.nickname, resp.reporterStatus, resp.id, resp.role)
                pullSettingsBestEffort()
            }
            resp
        }
    }

    // Account refresh, logout, reporter application and media upload with a bearer token.
    suspend fun refreshAccount(): Result<AccountResponse> = withContext(Dispatchers.IO) {
        runCatching {
            // Any stored token passes this check, including a device-only one; not_account is
            // raised only when no token is stored at all.
            val bearer = bearer() ?: throw IllegalStateException("not_account")
            api.authMe(bearer).also {
                // Only the reporter status and role are refreshed from the response; the token and
                // nickname stay as stored.
                prefs.setReporterStatus(it.reporterStatus)
                prefs.setAccountRole(it.role)
            }
        }
    }

    /**
     * Runs on the caller's dispatcher and is not wrapped, so an exception from prefs reaches the
     * caller.
     */
    suspend fun logout() {
        prefs.logoutAccount()
    }

    suspend fun applyReporter(note: String): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val bearer = bearer() ?: throw IllegalStateException("not_account")
            val r = api.reporterApply(bearer, ReporterApplyRequest(note))
            // The stored status is the server's answer, which is also returned.
            prefs.setReporterStatus(r.status)
            r.status
        }
    }

    suspend fun uploadMedia(
        file: File,
        mime: String,
        onProgress: (Float) -> Unit = {},
    ): Result<UploadResponse> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Fall back to registering the device when no account bearer is stored
                val bearer = bearer() ?: ensureRegisteredBearer()
                // The body is built from the file itself. A mime string okhttp cannot parse gives
                // a null media type instead of an error.
                val body = file.asRequestBody(mime.toMediaTypeOrNull())
                // onProgress is handed to ProgressRequestBody, which wraps the file body; how
                // often and with what values it is called is decided there.
                val progressBody = ProgressRequestBody(body, onProgress)
                // The multipart field is named file and carries the local file's name.
                val part = MultipartBody.Part.createFormData("file", file.name, progressBody)
                api.upload(bearer, part)
            }
        }

    suspend fun sendChatMedia(
        text: String,
        channel: String,
        mediaUrl: String,
        mediaType: String,
        mediaMime: String,
    ): Result<Long> = withContext(Dispatchers.IO) {
        runCatching {
            // There is no registration fallback here, unlike uploadMedia, so a missing token fails
            // with not_registered.
            val b = bearer() ?: error("not_registered")
            api.sendChat(b, SendChatRequest(text, channel, mediaUrl, mediaType, mediaMime)).id
        }
    }

    // Falls back to registering the device when no bearer token is stored yet.
    suspend fun loadPendingAlerts(region: String? = null): Result<List<AlertDto>> =
        withContext(Dispatchers.IO) {
            runCatching {
                // A null region is passed to the server as null.
                val b = bearer() ?: ensureRegisteredBearer()
                api.getPendingAlerts(b, region).alerts
            }
        }

    suspend fun ackAlerts(ids: List<Long>): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val b = bearer() ?: ensureRegisteredBearer()
            // The ids go as given; an empty list still sends a request.
            api.ackAlerts(b, AckRequest(ids))
            Unit
        }
    }

    /**
     * Shares the dispatcher, error wrapping and token lookup of every admin call. Any stored token
     * is forwarded without a local check of the role, and a missing one fails with not_logged_in.
     */
    private suspend fun <T> adminCall(block: suspend (String) -> T): Result<T> =
        withContext(Dispatchers.IO) {
            runCatching {
                val b = bearer() ?: error("not_logged_in")
                block(b)
            }
        }

    suspend fun adminReports(): Result<List<AdminReportRow>> = adminCall { api.adminReports(it).reports }

    suspend fun adminHideMessage(id: Long): Result<Unit> =
        adminCall { api.adminHideMessage(it, IdRequest(id)) }

    suspend fun adminUnhideMessage(id: Long): Result<Unit> =
        adminCall { api.adminUnhideMessage(it, IdRequest(id)) }

    suspend fun adminBan(deviceId: String, reason: String?): Result<Unit> =
        adminCall { api.adminBan(it, BanRequest(deviceId, reason)) }

    suspend fun adminAlerts(): Result<List<AdminAlertRow>> = adminCall { api.adminAlerts(it).alerts }
    suspend fun adminHideAlert(id: Long): Result<Unit> =
        adminCall { api.adminHideAlert(it, IdRequest(id)) }

    /** [hidden] is 0 or 1; a null [mergedInto] keeps the alert's own. */
    suspend fun adminPatchAlert(id: Long, hidden: Int, mergedInto: Long?): Result<Unit> =
        adminCall { api.adminPatchAlert(it, AlertPatchRequest(id, hidden, mergedInto)); Unit }

    // Admin operations: deleting alerts, deduplication, listing and approving or
    // rejecting reporters, and reading moderation state. Each call goes through the
    // shared admin wrapper adminCall.
    suspend fun adminDeleteAlert(id: Long): Result<Unit> = adminCall {
        api.adminDeleteAlert(it, IdRequest(id))
        Unit
    }
    suspend fun adminDedup(): Result<Unit> = adminCall {
        api.adminDedup(it)
        Unit
    }
    /**
     * status defaults to pending and is sent as the filter.
     */
    suspend fun adminReporters(status: String = "pending"): Result<List<AdminReporterRow>> =
        adminCall { api.adminReporters(it, status).reporters }

    suspend fun adminApproveReporter(accountId: Long): Result<Unit> =
        adminCall { api.adminApproveReporter(it, AccountIdRequest(accountId)); Unit }

    suspend fun adminRejectReporter(accountId: Long, reason: String?): Result<Unit> =
        adminCall { api.adminRejectReporter(it, AccountIdRequest(accountId, reason)); Unit }

    suspend fun adminGetModeration(): Result<Boolean> =
        adminCall { api.adminGetModeration(it).autoChat }

    // Admin calls: moderation settings, account listing, role changes, and ban, unban and
    // delete of accounts. Each call runs through the shared adminCall wrapper.
    // ── Administration ───────────────────────────────────────────────
    suspend fun adminSetModeration(autoChat: Boolean): Result<Boolean> =
        adminCall { token -> api.adminSetModeration(token, ModerationRequest(autoChat)).autoChat }

    suspend fun adminAccounts(): Result<AdminAccountsResponse> =
        adminCall { token -> api.adminAccounts(token) }

    /**
     * true maps to the role string admin, false to user.
     */
    suspend fun adminSetRole(id: Long, admin: Boolean): Result<Unit> =
        adminCall { token -> api.adminSetRole(token, RoleRequest(id, if (admin) "admin" else "user")); Unit }

    suspend fun adminBanAccount(id: Long): Result<Unit> =
        adminCall { token -> api.adminBanAccount(token, IdRequest(id)); Unit }

    suspend fun adminUnbanAccount(id: Long): Result<Unit> =
        adminCall { token -> api.adminUnbanAccount(token, IdRequest(id)); Unit }

    suspend fun adminDeleteAccount(id: Long): Result<Unit> =
        adminCall { token -> api.adminDeleteAccount(token, IdRequest(id)); Unit }

    /**
     * Needs no token; only the online count is returned.
     */
    suspend fun loadOnline(): Result<Int> = withContext(Dispatchers.IO) {
        runCatching { api.getOnline().online }
    }

    suspend fun adminCreateAlert(
        region: String,
        title: String,
        body: String,
        severity: String,
        type: String,
    ): Result<GenericOk> = adminCall { t ->
        api.adminCreateAlert(t, AdminCreateAlertRequest(region, title, body, severity, type))
    }

    // Uploads the local settings as JSON; does nothing when there is no token.
    private suspend fun doSyncUp() {
        // With no token, this returns before reading prefs, so nothing is sent.
        val tok = bearer() ?: return
        val favorites = prefs.favorites.first()
        val city = prefs.myCity.first()
        val alertRegionId = prefs.alertRegionId.first()
        val alertRegionIds = prefs.alertRegionIds.first()
        // These keys must match the ones pullSettingsBestEffort reads. Both the single
        // alertRegionId and the alertRegionIds list are written, so a reader that knows only the
        // single key still finds a value.
        val settings = JSONObject()
            .put("favorites", JSONArray(favorites.toList()))
            .put("alertRegionId", alertRegionId)
            .put("alertRegionIds", JSONArray(alertRegionIds.toList()))
            .put(
                "city",
                JSONObject()
                    .put("name", city.name)
                    .put("lat", city.lat)
                    .put("lon", city.lon)
                    .put("radiusKm", city.radiusKm),
            )
        // The settings travel as one JSON string inside SettingsRequest, not as nested fields.
        val raw = settings.toString()
        api.putAccountSettings(tok, SettingsRequest(raw))
    }

    suspend fun syncUp(): Result<Unit> = withContext(Dispatchers.IO) {
        // Unlike pushSettingsBestEffort, this passes failures to the caller in the Result.
        runCatching { doSyncUp() }
    }

    // Failures are ignored.
    private suspend fun pushSettingsBestEffort() {
        // runCatching also catches cancellation; callers run this inside NonCancellable anyway.
        runCatching { doSyncUp() }
    }

    // Best-effort restore of the account settings into the local prefs: any failure is
    // swallowed and the local values stay as they are.
    private suspend fun pullSettingsBestEffort() {
        try {
            val token = bearer() ?: return
            // A null or blank settings string leaves every local value unchanged.
            val raw = api.getAccountSettings(token).settings ?: return
            if (raw.isBlank()) return
            val obj = JSONObject(raw)
            // Favorites are replaced as a whole, and duplicates collapse into the set. An
            // exception at any later step ends the restore, but steps already applied stay.
            obj.optJSONArray("favorites")?.let { arr ->
                prefs.replaceFavorites((0 until arr.length()).map { arr.getString(it) }.toSet())
            }
            // The list key wins. The single alertRegionId is used only when the list is absent,
            // e.g. {"alertRegionId":"x"} sets x, and a missing or blank value changes nothing.
            val regions = obj.optJSONArray("alertRegionIds")
            if (regions != null) {
                prefs.setAlertRegionIds((0 until regions.length()).map { regions.getString(it) }.toSet())
            } else {
                val legacy = obj.optString("alertRegionId").takeIf { it.isNotBlank() }
                if (legacy != null) prefs.setAlertRegionId(legacy)
            }
            // Inside city, missing lat and lon default to 0.0 and a missing radiusKm to 50.0.
            obj.optJSONObject("city")?.let { c ->
                prefs.setMyCity(
                    c.optString("name"),
                    c.optDouble("lat", 0.0),
                    c.optDouble("lon", 0.0),
                    c.optDouble("radiusKm", 50.0),
                )
            }
        } catch (_: Throwable) {
            // ignored: best-effort restore
        }
    }

    /** Asks Kabachkovich to analyze an aircraft, given the [context] and the chat [messages]. */
    suspend fun askKabachkovich(context: String, messages: List<AiMessage>): Result<String> =
        withContext(Dispatchers.IO) {
            runCatching {
                // The Result of ensureRegistered is ignored; a failed registration shows up as
                // not_registered on the next line. For an account session it only reads the
                // nickname.
                ensureRegistered()
                val token = bearer() ?: error("not_registered")
                // Only the reply text of the response is returned.
                api.analyzeAircraft(token, AiRequest(context, messages)).reply
            }
        }
}
