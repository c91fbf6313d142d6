package com.lanvavo.detector.ui

import com.lanvavo.detector.network.AdminAlertRow

// Lazy list item key for alert rows
val AlertKey = { a: AdminAlertRow -> "alt${a.id}" }
