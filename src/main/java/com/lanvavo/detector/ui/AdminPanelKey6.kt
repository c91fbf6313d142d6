package com.lanvavo.detector.ui

import com.lanvavo.detector.network.AdminReporterRow

/**
 * Maps a list index to the key of the reporter at that position.
 */
class AdminPanelKey6(
    private val key: (Any?) -> Any,
    private val items: List<AdminReporterRow>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
