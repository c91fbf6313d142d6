package com.lanvavo.detector.ui

/**
 * Default content type: every item gets null, so all share one type.
 */
val AdminPanelNullContentType5: (Any?) -> Nothing? = { null }
