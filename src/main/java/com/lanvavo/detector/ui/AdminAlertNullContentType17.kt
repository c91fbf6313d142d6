package com.lanvavo.detector.ui

// Default content type for the alert list: every item has none.
val AdminAlertNullContentType17: (Any?) -> Nothing? = { null }
