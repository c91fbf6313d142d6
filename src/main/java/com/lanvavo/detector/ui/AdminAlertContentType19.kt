package com.lanvavo.detector.ui

import com.lanvavo.detector.network.AdminAlertRow

// Maps a list index to the content type of the alert at that position.
class AdminAlertContentType19(
    private val contentType: (Any?) -> Any?,
    private val items: List<AdminAlertRow>
) : (Int) -> Any? {
    /**
     * Items with the same content type can reuse each other's compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
