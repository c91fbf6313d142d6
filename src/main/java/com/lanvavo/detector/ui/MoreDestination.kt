package com.lanvavo.detector.ui

/**
 * Экраны раздела «Ещё».
 */
enum class MoreDestination { Account, Events, Reports, Departures, Settings, Help, Privacy, WhatsNew, Support, Shelters, Admin }
