/*
 * Renders the reactor card for the item at the given index. The item scope parameter is not used.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.lanvavo.detector.viewmodel.ReactorCardData

internal class ChatReactorItemContent(
    private val items: List<ReactorCardData>,
) {
    @Composable
    fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        ReactorCard(item)
    }
}
