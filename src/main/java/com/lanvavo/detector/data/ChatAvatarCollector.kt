/*
 * Forwards each preferences snapshot downstream as the value under the store's ChatAvatar key, or
 * null when that key is unset.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class ChatAvatarCollector(
  private val downstream: FlowCollector<String?>,
  private val store: UserPrefsStore
) : FlowCollector<Preferences> {
   public override suspend fun emit(value: Preferences) {
      downstream.emit(value[store.ChatAvatar])
   }
}
