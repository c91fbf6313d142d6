/*
 * Wraps one TextToSpeech engine. speak() creates it through init() on first use and queues text
 * until the engine reports its init result. onReady then sets the Russian locale and flushes the
 * queue in order. init, speak and onReady all lock this instance, so the ready flag and the queue
 * change under one lock.
 */
package com.lanvavo.detector.service

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * Озвучка через системный TextToSpeech (русский). init() можно звать сколько угодно раз: движок
 * создаётся однажды. Фразы, сказанные до готовности движка, ждут и звучат по порядку.
 */
class TtsSpeaker(private val ctx: Context) {
    private var tts: TextToSpeech? = null
    private var ready = false
    private val pending = mutableListOf<String>()

    @Synchronized
    fun init() {
        if (tts != null) return
        tts = TextToSpeech(ctx) { status -> onReady(status == TextToSpeech.SUCCESS) }
    }

    @Synchronized
    private fun onReady(ok: Boolean) {
        // If init fails, ready stays false and later phrases keep collecting in pending, because
        // init() returns early once tts is set.
        ready = ok
        if (!ok) return
        tts?.language = Locale("ru", "RU")
        pending.forEach(::say)
        pending.clear()
    }

    @Synchronized
    fun speak(text: String) {
        if (text.isBlank()) return
        init()
        if (ready) say(text) else pending += text
    }

    private fun say(text: String) {
        // QUEUE_ADD plays the phrase after anything already speaking, and the nanoTime suffix
        // gives each utterance its own id.
        tts?.speak(text, TextToSpeech.QUEUE_ADD, null, "lanvavo-${System.nanoTime()}")
    }
}
