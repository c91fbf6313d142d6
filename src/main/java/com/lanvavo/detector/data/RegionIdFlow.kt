/*
 * Exposes the stored region id as a Flow<String>, passing each upstream snapshot through
 * RegionIdCollector, which emits "baltic" when the key is missing.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RegionIdFlow(
 private val upstream: Flow<Preferences>,
 private val store: UserPrefsStore
) : Flow<String> {


    override suspend fun collect(collector: FlowCollector<String>) {
          upstream.collect( RegionIdCollector( collector,store ) )
    }
}
