package com.lanvavo.detector.ui

/**
 * Default content type selector. Returns null for every item, so all items share one content type.
 */
internal object ChatReactorItemsNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
