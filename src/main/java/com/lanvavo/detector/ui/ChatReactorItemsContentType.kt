/*
 * Maps a lazy-list index to its item's content type through the given function.
 */
package com.lanvavo.detector.ui

internal class ChatReactorItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
