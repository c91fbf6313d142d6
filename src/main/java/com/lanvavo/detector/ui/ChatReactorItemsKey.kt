package com.lanvavo.detector.ui

/**
 * Turns an item key selector into an index one; the index must be within items.
 */
internal class ChatReactorItemsKey(
    private val key: Function1<Any?, Any>,
    private val items: List<*>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
