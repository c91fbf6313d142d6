/*
 * Fixed list of chat channels, each a key and a display label; the first key, general, is
 * ChatState's default channel.
 */
package com.lanvavo.detector.viewmodel

/** Available chat channels. */
object ChatChannels {
    val ALL = listOf(
        ChatChannel("general", "Общий"),
        ChatChannel("baltic", "Балтика"),
        ChatChannel("black_sea", "Чёрное море"),
        ChatChannel("barents", "Баренцево"),
        ChatChannel("far_east", "Дальний Восток"),
        ChatChannel("caspian", "Каспий"),
    )
}
