/*
 * Consumes a boolean and returns immediately, with no side effects at all.
 */
package com.lanvavo.detector.ui

internal object IgnoreJournalChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
