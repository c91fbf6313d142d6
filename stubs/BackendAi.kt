// Plain stand-in, not a rebuild, for the backend's server-side AI (part of BackendStub, the
// stand-in for the app's backend): api/ai/aircraft answers with a short reply built only from the
// request's context and messages, api/shelters/ai returns the nearest shelters from the data file,
// and chat auto-moderation (the autoChat switch of api/admin/moderation) just hides messages that
// carry a link.
package stubs

import okhttp3.mockwebserver.MockResponse

private val LINK = Regex("""(https?://|www\.|t\.me/)""", RegexOption.IGNORE_CASE)

internal fun BackendStub.autoModerationHides(text: String): Boolean = autoChat && LINK.containsMatchIn(text)

internal fun BackendStub.aiAircraft(c: Ctx): MockResponse {
    activeCaller(c)
    val context = c.requireStr("context")
    val messages = (c.body["messages"] as? List<*>)?.map { it as? Map<*, *> ?: throw HttpError(400, "bad_messages") }
        ?: throw HttpError(400, "missing_messages")
    val subject = context.lineSequence().map { it.trim() }.firstOrNull { it.isNotEmpty() }?.take(160) ?: "борт без данных"
    val question = messages.lastOrNull { it["role"] == "user" }?.get("content") as? String
    val reply = buildString {
        append("Тестовый сервер, ИИ не подключён. Контекст: ").append(subject).append('.')
        if (!question.isNullOrBlank()) append(" Ваш вопрос: «").append(question.trim().take(200)).append("».")
        append(" Сообщений в диалоге: ").append(messages.size).append('.')
    }
    return jsonResponse(mapOf("reply" to reply))
}

/** The five shelters nearest to the point, whatever the distance. */
internal fun BackendStub.aiShelters(c: Ctx): MockResponse {
    activeCaller(c)
    val lat = c.double("lat") ?: throw HttpError(400, "missing_lat")
    val lon = c.double("lon") ?: throw HttpError(400, "missing_lon")
    val nearest = shelters.sortedBy { haversineMetres(lat, lon, it.lat, it.lon) }.take(5)
    return jsonResponse(mapOf("shelters" to nearest.map { it.json() }))
}
