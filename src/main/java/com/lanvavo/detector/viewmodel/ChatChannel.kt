package com.lanvavo.detector.viewmodel

/** A chat channel: its id on the server and its title on screen. */
data class ChatChannel(val id: String, val title: String)
