package com.lanvavo.detector.ui

import com.lanvavo.detector.network.AdminAlertRow

// Maps a list index to the key of the alert at that position.
class AdminAlertKey18(
    private val key: (Any?) -> Any,
    private val items: List<AdminAlertRow>
) : (Int) -> Any {
    /**
     * Throws if index is outside items. Keys must be unique within the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
