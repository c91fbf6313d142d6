package com.lanvavo.detector.ui

/**
 * Default key selector. Returns null for every item, so no explicit key is set.
 */
internal object ChatReactorItemsNoKey : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
