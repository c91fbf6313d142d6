package com.lanvavo.detector.ui

/**
 * Default content type: every item gets null, so all share one type.
 */
val AdminPanelNullContentType9: (Any?) -> Nothing? = { null }
