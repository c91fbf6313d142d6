/*
 * Maps a lazy-list index to its item's key through the given function.
 */
package com.lanvavo.detector.ui

internal class ChatMessageItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
