/*
 * Stores the given JSON string under ExtraHexJson, or removes that key entirely when the string is
 * null, so null means cleared rather than unchanged.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.MutablePreferences

class SetExtraHexJsonEdit(
    private val json: String?,
    private val store: UserPrefsStore,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        if (json == null) {
            preferences.remove(store.ExtraHexJson)
        } else {
            preferences[store.ExtraHexJson] = json
        }
    }
}
