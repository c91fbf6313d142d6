/*
 * Persists the app's user settings in one Preferences DataStore named "user_prefs". Each setting
 * pairs a typed key with a Flow and, usually, a suspend setter that writes inside edit. The Flow
 * maps every DataStore snapshot to the stored value, or to a built-in default when the key is
 * absent, so nothing is written until a setter runs. Settings that belong together (account,
 * geozone, my city, quiet hours) are written in a single edit block, so collectors never see half
 * an update. Set-valued settings are read, changed and written back inside one edit transaction,
 * and two small data classes do great-circle radius checks.
 */
package com.lanvavo.detector.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import java.time.LocalTime
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The delegate is a top-level extension, so the process gets exactly one DataStore for this file.
 * Every UserPrefsStore instance built from any Context shares it and never opens the file twice.
 */
val Context.dataStore by preferencesDataStore(name = "user_prefs")

/**
 * Holds no state of its own beyond the key objects. The Context is kept only to reach the shared
 * dataStore on every read and write.
 */
class UserPrefsStore(private val ctx: Context) {

    // ── Keys ──────────────────────────────────────────────────────────────────
    // internal: the data/*Flow and *Edit classes of this package read them too.

    internal val Favorites       = stringSetPreferencesKey("favorites_icao24")
    // The four geo keys are written together only by setGeozone and read together by the geozone
    // Flow.
    internal val GeoEnabled      = booleanPreferencesKey("geo_enabled")
    internal val GeoLat          = doublePreferencesKey("geo_lat")
    internal val GeoLon          = doublePreferencesKey("geo_lon")
    internal val GeoRadiusKm     = doublePreferencesKey("geo_radius_km")
    internal val RegionId        = stringPreferencesKey("region_id")
    // The JSON text is stored as a plain string. It is neither parsed nor validated here.
    internal val ExtraHexJson      = stringPreferencesKey("extra_hex_json")
    internal val AutoRefreshInApp  = booleanPreferencesKey("auto_refresh_inapp")
    internal val AutoRefreshBg     = booleanPreferencesKey("auto_refresh_bg")
    // Written only by getOrCreateDeviceId and never removed in this class, not even by
    // logoutAccount.
    internal val DeviceId          = stringPreferencesKey("device_id")
    // ChatToken and ChatNickname are written both by setChatCredentials and by setAccount.
    // logoutAccount removes the token but keeps the nickname.
    internal val ChatToken         = stringPreferencesKey("chat_token")
    internal val ChatNickname      = stringPreferencesKey("chat_nickname")
    internal val ChatAvatar        = stringPreferencesKey("chat_avatar")
    internal val ChatColor         = stringPreferencesKey("chat_color")
    internal val ChatRegion        = stringPreferencesKey("chat_region")
    internal val ChatChannel       = stringPreferencesKey("chat_channel")
    internal val IsAccount         = booleanPreferencesKey("is_account")
    // Stored as a Long. An absent key reads as 0L, which is also setAccount's default id.
    internal val AccountId         = longPreferencesKey("account_id")
    internal val ReporterStatus    = stringPreferencesKey("reporter_status")
    internal val AccountRole       = stringPreferencesKey("account_role")
    internal val TtsEnabled        = booleanPreferencesKey("tts_enabled")
    internal val ShowAlertsOverlay = booleanPreferencesKey("show_alerts_overlay")
    internal val ReactorBroadcasting = booleanPreferencesKey("reactor_broadcasting")
    // Согласие на обработку данных: null = ещё не решал, true = принял, false = отозвал.
    internal val PrivacyAccepted   = booleanPreferencesKey("privacy_accepted")
    // Хранится как Double, наружу отдаётся как Long.
    internal val LastSeenAlertTs   = doublePreferencesKey("last_seen_alert_ts")

    // On read, the first four notification filters default to true and the foreground one to
    // false.
    internal val NotifMilitary   = booleanPreferencesKey("notif_military")
    internal val NotifCritical   = booleanPreferencesKey("notif_critical")
    internal val NotifDrone      = booleanPreferencesKey("notif_drone")
    internal val NotifFavorites  = booleanPreferencesKey("notif_favorites")
    internal val NotifForeground = booleanPreferencesKey("notif_foreground")
    internal val GdForced        = booleanPreferencesKey("gd_forced_v1")

    // «Мой город» — зона тревоги.
    internal val MyCityName         = stringPreferencesKey("my_city_name")
    // MyCity coordinates and radius are written only together with the name, by setMyCity.
    internal val MyCityLat          = doublePreferencesKey("my_city_lat")
    internal val MyCityLon          = doublePreferencesKey("my_city_lon")
    internal val MyCityRadiusKm     = doublePreferencesKey("my_city_radius_km")
    internal val AlarmOnDroneCity   = booleanPreferencesKey("alarm_on_drone_city")
    internal val AlarmOnCritInRadius = booleanPreferencesKey("alarm_on_crit_radius")
    internal val TriggerCallsigns   = stringPreferencesKey("trigger_callsigns") // через запятую
    internal val AutoChatPost       = booleanPreferencesKey("auto_chat_post")
    internal val TtsRadio           = booleanPreferencesKey("tts_radio")
    internal val JournalEnabled     = booleanPreferencesKey("journal_enabled")
    internal val DailyDigest        = booleanPreferencesKey("daily_digest")
    internal val ThemeMode          = stringPreferencesKey("theme_mode")
    internal val UnitsMetric        = booleanPreferencesKey("units_metric")
    internal val SpeedUnit          = stringPreferencesKey("speed_unit")
    internal val VibrateCrit        = booleanPreferencesKey("vibrate_crit")
    internal val AutoCenterCrit     = booleanPreferencesKey("auto_center_crit")
    internal val ShowCivilian       = booleanPreferencesKey("show_civilian")
    internal val OnboardingDone     = booleanPreferencesKey("onboarding_done")
    internal val MapTiles           = stringPreferencesKey("map_tiles")
    internal val ListSort           = stringPreferencesKey("list_sort")
    internal val FavOnly            = booleanPreferencesKey("fav_only")
    internal val Pinned             = stringSetPreferencesKey("pinned_icao24")
    internal val LastSeenVersion    = intPreferencesKey("last_seen_version")
    // Регион архива тревог, выбранный юзером.
    internal val AlertRegionId      = stringPreferencesKey("alert_region_id") // "" = все
    // Подписки на несколько регионов (мульти-выбор).
    internal val AlertRegionIds     = stringSetPreferencesKey("alert_region_ids")
    // Глобальный тумблер тишины лент.
    internal val AlertsMuted        = booleanPreferencesKey("alerts_muted")
    // Зачитывать название региона перед тревогой (TTS).
    internal val AlertTtsRegion     = booleanPreferencesKey("alert_tts_region")
    // Тихие часы для уведомлений о тревогах.
    internal val QuietEnabled       = booleanPreferencesKey("quiet_hours_enabled")
    // setQuietHours clamps both hours into 0..23 before storing them. When absent they read as 23
    // and 7.
    internal val QuietStart         = intPreferencesKey("quiet_start_hour")
    internal val QuietEnd           = intPreferencesKey("quiet_end_hour")

    // ── Favorites ─────────────────────────────────────────────────────────────

    /** Set of favorite ICAO24 hex strings (lowercase). */
    val favorites: Flow<Set<String>> = ctx.dataStore.data.map { it[Favorites] ?: emptySet() }

    // Replaces the whole set. Each entry is trimmed and lowercased, empties are dropped and
    // duplicates merge, so {" AB12cd ", "ab12cd", ""} is stored as {"ab12cd"}.
    suspend fun replaceFavorites(set: Set<String>) {
        ctx.dataStore.edit { it[Favorites] = set.map { h -> h.trim().lowercase() }.filter { h -> h.isNotEmpty() }.toSet() }
    }

    suspend fun toggleFavorite(icao24: String) {
        // The same normalisation as replaceFavorites, so a toggle matches entries stored by either
        // method. Blank input returns before any write.
        val key = icao24.trim().lowercase()
        if (key.isEmpty()) return
        ctx.dataStore.edit {
            val cur = (it[Favorites] ?: emptySet()).toMutableSet()
            // add returns false when the key is already present, so one call flips membership: an
            // absent key is added and a present one is removed.
            if (!cur.add(key)) cur.remove(key)
            // Writes back the mutable copy made by toMutableSet. The snapshot's own set is not
            // changed.
            it[Favorites] = cur
        }
    }

    // Unlike toggleFavorite there is no empty check. Blank input normalises to "", which toggles
    // never store, and the set is written back unchanged.
    suspend fun removeFavorite(icao24: String) {
        val key = icao24.trim().lowercase()
        ctx.dataStore.edit {
            val cur = (it[Favorites] ?: emptySet()).toMutableSet()
            cur.remove(key)
            it[Favorites] = cur
        }
    }

    // ── Geozone (radius filter) ───────────────────────────────────────────────

    data class Geozone(
        val enabled: Boolean,
        val centerLat: Double,
        val centerLon: Double,
        val radiusKm: Double,
    ) {
        /** Haversine distance in km from the center to the given target. */
        fun distanceKm(lat: Double, lon: Double): Double {
            // 6371 km is the Earth's mean radius used for the haversine result.
            val r = 6371.0
            val dLat = Math.toRadians(lat - centerLat)
            val dLon = Math.toRadians(lon - centerLon)
            // a is the haversine of the central angle. Example: centre (0,0) to (0,1) gives dLon ≈
            // 0.017453 rad and a ≈ sin²(0.008727) ≈ 7.615e-5.
            val a = sin(dLat / 2) * sin(dLat / 2) +
                    cos(Math.toRadians(centerLat)) * cos(Math.toRadians(lat)) *
                    (sin(dLon / 2) * sin(dLon / 2))
            // Continuing the example, c = 2·atan2(0.008727, 0.99996) ≈ 0.017453 rad, so the
            // distance is about 111.19 km.
            val c = 2 * atan2(sqrt(a), sqrt(1 - a))
            return r * c
        }

        /**
         * The boundary is inclusive, and enabled is not checked here. Callers must test enabled
         * themselves.
         */
        fun contains(lat: Double, lon: Double): Boolean = distanceKm(lat, lon) <= radiusKm
    }

    // With no stored values this emits a disabled zone with a 1000 km radius around the default
    // centre.
    val geozone: Flow<Geozone> = ctx.dataStore.data.map {
        Geozone(
            enabled = it[GeoEnabled] ?: false,
            centerLat = it[GeoLat] ?: 53.5,     // default = Russia center-ish
            centerLon = it[GeoLon] ?: 46.0,
            radiusKm = it[GeoRadiusKm] ?: 1000.0
        )
    }

    // All four fields go in one transaction, so changing only the radius still requires passing
    // the current centre and flag.
    suspend fun setGeozone(enabled: Boolean, lat: Double, lon: Double, radiusKm: Double) {
        ctx.dataStore.edit {
            it[GeoEnabled] = enabled
            it[GeoLat] = lat
            it[GeoLon] = lon
            it[GeoRadiusKm] = radiusKm
        }
    }

    // ── Selected region ───────────────────────────────────────────────────────

    /** Selected region id (e.g. "ru-all", "ru-central"). Default falls back to all Russia. */
    val regionId: Flow<String> = ctx.dataStore.data.map { it[RegionId] ?: "ru-all" }

    // The id is stored exactly as given, with no trimming or validation.
    suspend fun setRegion(id: String) { ctx.dataStore.edit { it[RegionId] = id } }

    // ── Extra HEX list (raw JSON) ─────────────────────────────────────────────

    /** Serialized JSON array of extra HEX entries. */
    val extraHexJson: Flow<String> = ctx.dataStore.data.map { it[ExtraHexJson] ?: "[]" }

    // Stored verbatim. Reading falls back to "[]" only when the key is absent, not when the stored
    // text is invalid.
    suspend fun setExtraHexJson(json: String) { ctx.dataStore.edit { it[ExtraHexJson] = json } }

    // ── Авто-обновление карты ─────────────────────────────────────────────────

    /** Автообновление в активном приложении. По умолчанию выключено. */
    val autoRefreshInApp: Flow<Boolean> = ctx.dataStore.data.map { it[AutoRefreshInApp] ?: false }
    // In-app refresh defaults to off, while background refresh below defaults to on.
    suspend fun setAutoRefreshInApp(enabled: Boolean) { ctx.dataStore.edit { it[AutoRefreshInApp] = enabled } }

    /** Фоновое обновление. По умолчанию включено. */
    val autoRefreshBackground: Flow<Boolean> = ctx.dataStore.data.map { it[AutoRefreshBg] ?: true }
    suspend fun setAutoRefreshBackground(enabled: Boolean) { ctx.dataStore.edit { it[AutoRefreshBg] = enabled } }

    // ── Чат / вход в аккаунт / канал / TTS / оверлей ─────────────────────────

    /** Стабильный анонимный идентификатор устройства. Создаётся один раз и не меняется. */
    suspend fun getOrCreateDeviceId(): String {
        // edit runs the transform and suspends until the change is committed. id is captured from
        // inside the block so the caller gets the committed value.
        var id: String? = null
        ctx.dataStore.edit {
            val existing = it[DeviceId]
            // A stored blank string counts as missing and is replaced by a fresh id, just like an
            // absent key.
            if (!existing.isNullOrBlank()) id = existing
            else {
                // A random UUID in its 36-character string form.
                val fresh = UUID.randomUUID().toString()
                it[DeviceId] = fresh
                id = fresh
            }
        }
        // When edit returns normally the block has run and id is set. A failed edit throws its own
        // exception before reaching this line.
        return id ?: error("getOrCreateDeviceId failed")
    }

    /** Сохранённый токен чата. */
    val chatToken: Flow<String> = ctx.dataStore.data.map { it[ChatToken] ?: "" }

    /** Токен чата; null, пока устройство не зарегистрировано. */
    @JvmName("chatTokenOrNull")
    fun getChatToken(): Flow<String?> = ChatTokenFlow(ctx.dataStore.data, this)

    // Writes only token and nickname. IsAccount, status, id and role keep whatever values they
    // already had.
    suspend fun setChatCredentials(token: String, nickname: String) {
        ctx.dataStore.edit {
            it[ChatToken] = token; it[ChatNickname] = nickname
        }
    }

    // Defaults on read: false, 0L, "none" and "user", which are also what logoutAccount falls back
    // to.
    val isAccount: Flow<Boolean> = ctx.dataStore.data.map { it[IsAccount] ?: false }
    val accountId: Flow<Long> = ctx.dataStore.data.map { it[AccountId] ?: 0L }
    val reporterStatus: Flow<String> = ctx.dataStore.data.map { it[ReporterStatus] ?: "none" }
    val accountRole: Flow<String> = ctx.dataStore.data.map { it[AccountRole] ?: "user" }

    /** Сохранить полный аккаунт после логина/регистрации. */
    suspend fun setAccount(
        token: String,
        nickname: String,
        reporterStatus: String,
        id: Long = 0L,
        role: String = "user",
    ) {
        // One transaction sets all six fields, and IsAccount is always set to true. If a caller
        // omits id or role, the defaults 0L and "user" overwrite any previously stored values.
        ctx.dataStore.edit {
            it[ChatToken] = token
            it[ChatNickname] = nickname
            it[IsAccount] = true
            it[ReporterStatus] = reporterStatus
            it[AccountId] = id
            it[AccountRole] = role
        }
    }

    // These update one field each without touching the token or IsAccount.
    suspend fun setReporterStatus(status: String) { ctx.dataStore.edit { it[ReporterStatus] = status } }
    suspend fun setAccountRole(role: String) { ctx.dataStore.edit { it[AccountRole] = role } }

    /** Выйти из аккаунта (сбросить токен, IsAccount, статус, id и роль). */
    suspend fun logoutAccount() {
        // The keys are removed rather than overwritten, so each account Flow returns to its
        // default: an empty token, false, "none", 0L and "user". Nickname, avatar, colour, region,
        // channel and DeviceId survive logout.
        ctx.dataStore.edit {
            it.remove(ChatToken)
            it.remove(IsAccount)
            it.remove(ReporterStatus)
            it.remove(AccountId)
            it.remove(AccountRole)
        }
    }

    // A missing nickname reads as "ANON", both before any credentials are saved and if the key is
    // ever removed.
    val chatNickname: Flow<String> = ctx.dataStore.data.map { it[ChatNickname] ?: "ANON" }

    // Avatar, colour, region and channel each have a fixed fallback. There is no method here that
    // clears them.
    val chatAvatar: Flow<String> = ctx.dataStore.data.map { it[ChatAvatar] ?: "😎" }
    val chatColor: Flow<String> = ctx.dataStore.data.map { it[ChatColor] ?: "#00F0FF" }
    val chatRegion: Flow<String> = ctx.dataStore.data.map { it[ChatRegion] ?: "RU" }
    val chatChannel: Flow<String> = ctx.dataStore.data.map { it[ChatChannel] ?: "general" }

    suspend fun setChatProfile(nickname: String?, avatar: String?, color: String?, region: String?) {
        // The transform is a SetChatProfileEdit object, built from the four nullable fields and
        // this store, instead of an inline lambda.
        ctx.dataStore.edit(SetChatProfileEdit(nickname, this, avatar, color, region))
    }
    suspend fun setChatAvatar(avatar: String) { ctx.dataStore.edit { it[ChatAvatar] = avatar } }
    suspend fun setChatColor(color: String) { ctx.dataStore.edit { it[ChatColor] = color } }
    suspend fun setChatChannel(channel: String) { ctx.dataStore.edit { it[ChatChannel] = channel } }

    // TTS defaults to off.
    val ttsEnabled: Flow<Boolean> = ctx.dataStore.data.map { it[TtsEnabled] ?: false }
    suspend fun setTtsEnabled(enabled: Boolean) { ctx.dataStore.edit { it[TtsEnabled] = enabled } }

    // The alerts overlay defaults to hidden.
    val showAlertsOverlay: Flow<Boolean> = ctx.dataStore.data.map { it[ShowAlertsOverlay] ?: false }
    suspend fun setShowAlertsOverlay(show: Boolean) { ctx.dataStore.edit { it[ShowAlertsOverlay] = show } }

    /** Флаг режима «Репортер» (трансляция в Reactor). */
    val reactorBroadcasting: Flow<Boolean> = ctx.dataStore.data.map { it[ReactorBroadcasting] ?: false }
    suspend fun setReactorBroadcasting(active: Boolean) {
        ctx.dataStore.edit { it[ReactorBroadcasting] = active }
    }

    // ── Уведомления (фильтры категорий) ───────────────────────────────────────

    val notifMilitary: Flow<Boolean>   = ctx.dataStore.data.map { it[NotifMilitary] ?: true }
    // Military, critical, drone and favourites notifications default to on. The foreground
    // notification below defaults to off.
    val notifCritical: Flow<Boolean>   = ctx.dataStore.data.map { it[NotifCritical] ?: true }
    val notifDrone: Flow<Boolean>      = ctx.dataStore.data.map { it[NotifDrone] ?: true }
    val notifFavorites: Flow<Boolean>  = ctx.dataStore.data.map { it[NotifFavorites] ?: true }
    val notifForeground: Flow<Boolean> = ctx.dataStore.data.map { it[NotifForeground] ?: false }

    suspend fun setNotifMilitary(v: Boolean) { ctx.dataStore.edit { it[NotifMilitary] = v } }
    suspend fun setNotifCritical(v: Boolean) { ctx.dataStore.edit { it[NotifCritical] = v } }
    suspend fun setNotifDrone(v: Boolean) { ctx.dataStore.edit { it[NotifDrone] = v } }
    suspend fun setNotifFavorites(v: Boolean) { ctx.dataStore.edit { it[NotifFavorites] = v } }
    suspend fun setNotifForeground(v: Boolean) { ctx.dataStore.edit { it[NotifForeground] = v } }

    // Defaults to false when absent.
    val gdForced: Flow<Boolean> = ctx.dataStore.data.map { it[GdForced] ?: false }

    suspend fun setGdForced(v: Boolean) { ctx.dataStore.edit { it[GdForced] = v } }

    // ── «Мой город» — зона тревоги для быстрых локальных оповещений ───────────

    data class MyCity(
        val name: String,
        val lat: Double,
        val lon: Double,
        val radiusKm: Double,
    ) {
        /**
         * Needs a non-blank name and coordinates that are not both exactly zero. For example, name
         * "X" at (0.0, 0.0) counts as unset, while (0.0, 12.5) counts as set.
         */
        val isSet: Boolean get() = name.isNotBlank() && (lat != 0.0 || lon != 0.0)
        /** Гаверсинус, км. */
        fun distanceKm(toLat: Double, toLon: Double): Double {
            // The same haversine as Geozone.distanceKm, measured from the city point.
            val dLat = Math.toRadians(toLat - lat)
            val dLon = Math.toRadians(toLon - lon)
            val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat)) * cos(Math.toRadians(toLat)) *
                (sin(dLon / 2) * sin(dLon / 2))
            // Uses the mean Earth radius 6371 km times the central angle.
            return 6371.0 * 2 * atan2(sqrt(a), sqrt(1 - a))
        }
        /**
         * The boundary is inclusive, and isSet is not checked. An unset city still measures from
         * (0,0) with its stored radius.
         */
        fun contains(toLat: Double, toLon: Double) = distanceKm(toLat, toLon) <= radiusKm
    }

    // A fresh store emits an empty name, (0,0) and a 30 km radius, so isSet is false until
    // setMyCity is called.
    val myCity: Flow<MyCity> = ctx.dataStore.data.map {
        MyCity(
            name     = it[MyCityName] ?: "",
            lat      = it[MyCityLat] ?: 0.0,
            lon      = it[MyCityLon] ?: 0.0,
            radiusKm = it[MyCityRadiusKm] ?: 30.0,
        )
    }
    // The name, coordinates and radius are committed in one edit, so a collector never sees a new
    // name with the old coordinates.
    suspend fun setMyCity(name: String, lat: Double, lon: Double, radiusKm: Double) {
        ctx.dataStore.edit {
            it[MyCityName] = name; it[MyCityLat] = lat; it[MyCityLon] = lon; it[MyCityRadiusKm] = radiusKm
        }
    }

    /** Тревога на: дрон/БПЛА в зоне «мой город». */
    val alarmOnDroneCity: Flow<Boolean> = ctx.dataStore.data.map { it[AlarmOnDroneCity] ?: true }
    // Both my-city alarm flags default to true.
    suspend fun setAlarmOnDroneCity(v: Boolean) { ctx.dataStore.edit { it[AlarmOnDroneCity] = v } }

    /** Тревога на: критичные борта внутри зоны «мой город». */
    val alarmOnCritInRadius: Flow<Boolean> = ctx.dataStore.data.map { it[AlarmOnCritInRadius] ?: true }
    suspend fun setAlarmOnCritInRadius(v: Boolean) { ctx.dataStore.edit { it[AlarmOnCritInRadius] = v } }

    /** Позывные для триггер-тревог, через запятую. */
    val triggerCallsigns: Flow<String> = ctx.dataStore.data.map { it[TriggerCallsigns] ?: "" }
    // Stored as one raw string. Splitting on commas and trimming are not done here.
    suspend fun setTriggerCallsigns(v: String) { ctx.dataStore.edit { it[TriggerCallsigns] = v } }

    /** Авто-публикация в чат. По умолчанию off. */
    val autoChatPost: Flow<Boolean> = ctx.dataStore.data.map { it[AutoChatPost] ?: false }
    // Auto-posting to chat stays off until set.
    suspend fun setAutoChatPost(v: Boolean) { ctx.dataStore.edit { it[AutoChatPost] = v } }

    /** TTS зачитывает новые посты чата. */
    val ttsRadio: Flow<Boolean> = ctx.dataStore.data.map { it[TtsRadio] ?: false }
    suspend fun setTtsRadio(v: Boolean) { ctx.dataStore.edit { it[TtsRadio] = v } }

    /** Журнал авиации. Вкл. по умолч. */
    val journalEnabled: Flow<Boolean> = ctx.dataStore.data.map { it[JournalEnabled] ?: true }
    // The journal and the daily digest both default to on.
    suspend fun setJournalEnabled(v: Boolean) { ctx.dataStore.edit { it[JournalEnabled] = v } }

    /** Ежедневный дайджест. По умолч. вкл. */
    val dailyDigest: Flow<Boolean> = ctx.dataStore.data.map { it[DailyDigest] ?: true }
    suspend fun setDailyDigest(v: Boolean) { ctx.dataStore.edit { it[DailyDigest] = v } }

    /** Тема. По умолчанию "dark". */
    val themeMode: Flow<String> = ctx.dataStore.data.map { it[ThemeMode] ?: "dark" }
    // Theme, speed unit, map tiles and list sort are free strings with fixed fallbacks. Stored
    // values are not checked against a fixed list.
    suspend fun setThemeMode(v: String) { ctx.dataStore.edit { it[ThemeMode] = v } }

    /** Единицы: true = метрические, false = имперские. */
    val unitsMetric: Flow<Boolean> = ctx.dataStore.data.map { it[UnitsMetric] ?: true }
    suspend fun setUnitsMetric(v: Boolean) { ctx.dataStore.edit { it[UnitsMetric] = v } }

    /** Единица скорости. По умолчанию kmh. */
    val speedUnit: Flow<String> = ctx.dataStore.data.map { it[SpeedUnit] ?: "kmh" }
    suspend fun setSpeedUnit(v: String) { ctx.dataStore.edit { it[SpeedUnit] = v } }

    val vibrateCrit: Flow<Boolean> = ctx.dataStore.data.map { it[VibrateCrit] ?: false }
    // Vibration and auto-centering on critical aircraft default to off, while civilian aircraft
    // are shown by default.
    suspend fun setVibrateCrit(v: Boolean) { ctx.dataStore.edit { it[VibrateCrit] = v } }

    val autoCenterCrit: Flow<Boolean> = ctx.dataStore.data.map { it[AutoCenterCrit] ?: false }
    suspend fun setAutoCenterCrit(v: Boolean) { ctx.dataStore.edit { it[AutoCenterCrit] = v } }

    val showCivilian: Flow<Boolean> = ctx.dataStore.data.map { it[ShowCivilian] ?: true }
    suspend fun setShowCivilian(v: Boolean) { ctx.dataStore.edit { it[ShowCivilian] = v } }

    val onboardingDone: Flow<Boolean> = ctx.dataStore.data.map { it[OnboardingDone] ?: false }
    // false until setOnboardingDone(true) is written.
    suspend fun setOnboardingDone(v: Boolean) { ctx.dataStore.edit { it[OnboardingDone] = v } }

    val mapTiles: Flow<String> = ctx.dataStore.data.map { it[MapTiles] ?: "osm_light" }
    suspend fun setMapTiles(v: String) { ctx.dataStore.edit { it[MapTiles] = v } }

    /** Сортировка списка. */
    val listSort: Flow<String> = ctx.dataStore.data.map { it[ListSort] ?: "proximity" }
    suspend fun setListSort(v: String) { ctx.dataStore.edit { it[ListSort] = v } }

    val favOnly: Flow<Boolean> = ctx.dataStore.data.map { it[FavOnly] ?: false }
    suspend fun setFavOnly(v: Boolean) { ctx.dataStore.edit { it[FavOnly] = v } }

    /** Закреплённые (pin) борта. */
    val pinned: Flow<Set<String>> = ctx.dataStore.data.map { it[Pinned] ?: emptySet() }
    // Mirrors toggleFavorite, but on the separate Pinned set, so pinning and favouriting are
    // independent.
    suspend fun togglePinned(icao24: String) {
        val key = icao24.trim().lowercase()
        if (key.isEmpty()) return
        ctx.dataStore.edit {
            val cur = (it[Pinned] ?: emptySet()).toMutableSet()
            // Flips membership exactly as for favourites: present means remove, absent means add.
            if (!cur.add(key)) cur.remove(key)
            it[Pinned] = cur
        }
    }

    /** Версия, которую юзер уже видел. */
    val lastSeenVersion: Flow<Int> = ctx.dataStore.data.map { it[LastSeenVersion] ?: 0 }
    // 0 is returned until a version has been stored.
    suspend fun setLastSeenVersion(v: Int) { ctx.dataStore.edit { it[LastSeenVersion] = v } }

    /** Принял ли юзер обработку данных; false, пока не решал. */
    val privacyAccepted: Flow<Boolean?> = PrivacyAcceptedFlow(ctx.dataStore.data, this)

    /** Явное решение юзера: true = принял, false = отозвал. */
    suspend fun setPrivacyAccepted(accepted: Boolean) { ctx.dataStore.edit { it[PrivacyAccepted] = accepted } }

    /** Момент последней просмотренной тревоги. */
    val lastSeenAlertTs: Flow<Long> = ctx.dataStore.data.map { (it[LastSeenAlertTs] ?: 0.0).toLong() }
    // Long to Double is exact for magnitudes up to 2^53, so such values round-trip. toLong
    // truncates any fraction on read.
    suspend fun setLastSeenAlertTs(ts: Long) { ctx.dataStore.edit { it[LastSeenAlertTs] = ts.toDouble() } }

    /** Регион, по которому юзер смотрит архив тревог ("" = все). */
    val alertRegionId: Flow<String> = ctx.dataStore.data.map { it[AlertRegionId] ?: "" }
    // Stored as given. An empty string is also what an absent key reads as.
    suspend fun setAlertRegionId(id: String) { ctx.dataStore.edit { it[AlertRegionId] = id } }

    /** Регионы-подписки (мульти). Пустые id и «all» не сохраняются. */
    val alertRegionIds: Flow<Set<String>> = ctx.dataStore.data.map { it[AlertRegionIds] ?: emptySet() }
    // Drops blank ids and "all" before storing, so {"all", "", "r1"} is stored as {"r1"}. An empty
    // result is stored as an empty set, not removed.
    suspend fun setAlertRegionIds(ids: Set<String>) {
        ctx.dataStore.edit {
            it[AlertRegionIds] = ids.filter { i -> i.isNotBlank() && i != "all" }.toSet()
        }
    }
    /** Тумблер одного региона: добавляет, а если уже выбран — убирает (мульти-выбор в архиве).
     *  Пустой id или «all» сбрасывает выбор. */
    suspend fun toggleAlertRegion(id: String) {
        // Clearing writes an empty set instead of removing the key. After that the key exists, so
        // the seeding from AlertRegionId below no longer applies.
        if (id.isBlank() || id == "all") { ctx.dataStore.edit { it[AlertRegionIds] = emptySet() }; return }
        ctx.dataStore.edit {
            // Ключ ещё не создан → берём текущий фильтр одного региона (AlertRegionId),
            // чтобы добавление второго не сводило всё к «только вновь добавленный».
            val cur = (it[AlertRegionIds] ?: run {
                // Seeding happens only while AlertRegionIds has never been written. A blank single
                // id or "all" seeds nothing.
                val single = it[AlertRegionId]
                if (!single.isNullOrBlank() && single != "all") setOf(single) else emptySet()
            }).toMutableSet()
            // Example: key absent and AlertRegionId "r1". Toggling "r2" stores {r1, r2}, and then
            // toggling "r1" stores {r2}.
            if (!cur.add(id)) cur.remove(id)
            it[AlertRegionIds] = cur
        }
    }

    /** Тумблер тихого звука лент. По умолчанию false = звук включён. */
    val alertsMuted: Flow<Boolean> = ctx.dataStore.data.map { it[AlertsMuted] ?: false }
    // false means alert sound is on, and it is off only after setAlertsMuted(true).
    suspend fun setAlertsMuted(muted: Boolean) { ctx.dataStore.edit { it[AlertsMuted] = muted } }

    /** Зачитывать название региона перед тревогой (TTS). По умолч. выкл. */
    val alertTtsRegion: Flow<Boolean> = ctx.dataStore.data.map { it[AlertTtsRegion] ?: false }
    // Reading the region name before an alert defaults to off.
    suspend fun setAlertTtsRegion(v: Boolean) { ctx.dataStore.edit { it[AlertTtsRegion] = v } }

    /** Тихие часы для тревог. По умолчанию выкл. Окно [start, end) может идти через полночь
     *  (start=23, end=7). Часы хранятся в диапазоне 0..23. */
    val quietHoursEnabled: Flow<Boolean> = ctx.dataStore.data.map { it[QuietEnabled] ?: false }
    // The default window is 23 to 7, but it applies only once quietHoursEnabled is true.
    val quietStartHour:   Flow<Int>      = ctx.dataStore.data.map { it[QuietStart] ?: 23 }
    val quietEndHour:     Flow<Int>      = ctx.dataStore.data.map { it[QuietEnd] ?: 7 }
    suspend fun setQuietHoursEnabled(v: Boolean) { ctx.dataStore.edit { it[QuietEnabled] = v } }
    suspend fun setQuietHours(startHour: Int, endHour: Int) {
        ctx.dataStore.edit {
            // Out-of-range hours are clamped rather than rejected: 25 becomes 23 and -1 becomes 0.
            // Equal start and end are accepted and give an empty window.
            it[QuietStart] = startHour.coerceIn(0, 23); it[QuietEnd] = endHour.coerceIn(0, 23)
        }
    }
    /** Сейчас на тихих часах? Учитывает окно через полночь (start > end). Если часы выкл → false. */
    suspend fun isQuietHoursNow(): Boolean {
        // Each first() takes the snapshot current at that moment. The flag and the two hours are
        // three separate reads, not one transaction.
        if (!quietHoursEnabled.first()) return false
        val s = quietStartHour.first(); val e = quietEndHour.first()
        // An equal start and end means an empty window, so it is never quiet.
        if (s == e) return false
        // LocalTime.now() uses the system default time zone, and hour is 0..23.
        val h = LocalTime.now().hour
        // With s=9 and e=17, hours 9 through 16 are quiet. With s=23 and e=7 the window wraps:
        // h=23 or h=3 gives true, while h=7 or h=12 gives false.
        return if (s < e) h in s until e else h >= s || h < e
    }

}
