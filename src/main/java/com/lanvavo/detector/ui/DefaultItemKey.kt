/*
 * Key function that returns null for every item, whatever it is.
 */
package com.lanvavo.detector.ui

internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
