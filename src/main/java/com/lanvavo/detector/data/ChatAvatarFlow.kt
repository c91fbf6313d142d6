package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each preferences snapshot to the stored chat avatar value. */
public class ChatAvatarFlow(private val upstream: Flow<Preferences>, private val store: UserPrefsStore) : Flow<String?>
{

   /**
    * Each collect starts a fresh upstream collection and emits one value per preferences snapshot.
    */
   public override suspend fun collect(collector: FlowCollector<String?>) {
      upstream.collect(ChatAvatarCollector(collector, store))
   }
}
