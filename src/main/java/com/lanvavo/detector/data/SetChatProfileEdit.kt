/*
 * Writes chat profile fields into mutable preferences, with the suspend (MutablePreferences) ->
 * Unit shape that DataStore's edit transform takes.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.MutablePreferences

class SetChatProfileEdit(
    private val nickname: String?,
    private val store: UserPrefsStore,
    private val avatar: String?,
    private val color: String?,
    private val region: String?,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // A null nickname keeps the stored one; the other fields are cleared when null.
        nickname?.let { prefs[store.ChatNickname] = it }
        // Every call rewrites all three optional keys, so a caller changing only the nickname must
        // pass the current avatar, color and region back in, or they are erased.
        if (avatar != null) prefs[store.ChatAvatar] = avatar else prefs.remove(store.ChatAvatar)
        if (color != null) prefs[store.ChatColor] = color else prefs.remove(store.ChatColor)
        if (region != null) prefs[store.ChatRegion] = region else prefs.remove(store.ChatRegion)
    }
}
