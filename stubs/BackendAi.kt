// Plain stand-in, not a rebuild, for the backend's server-side AI (part of BackendStub, the
// stand-in for the app's backend): api/shelters/ai returns the nearest shelters from the data file,
// and chat auto-moderation (the autoChat switch of api/admin/moderation) just hides messages that
// carry a link.
package stubs

import okhttp3.mockwebserver.MockResponse

private val LINK = Regex("""(https?://|www\.|t\.me/)""", RegexOption.IGNORE_CASE)

internal fun BackendStub.autoModerationHides(text: String): Boolean = autoChat && LINK.containsMatchIn(text)

/** The five shelters nearest to the point, whatever the distance. */
internal fun BackendStub.aiShelters(c: Ctx): MockResponse {
    activeCaller(c)
    val lat = c.double("lat") ?: throw HttpError(400, "missing_lat")
    val lon = c.double("lon") ?: throw HttpError(400, "missing_lon")
    val nearest = shelters.sortedBy { haversineMetres(lat, lon, it.lat, it.lon) }.take(5)
    return jsonResponse(mapOf("shelters" to nearest.map { it.json() }))
}
