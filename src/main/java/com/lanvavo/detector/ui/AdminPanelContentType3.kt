package com.lanvavo.detector.ui

import com.lanvavo.detector.network.AdminReporterRow

/**
 * Maps a list index to the content type of the reporter at that position.
 */
class AdminPanelContentType3(
    private val contentType: (Any?) -> Any?,
    private val items: List<AdminReporterRow>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
