// Shared plumbing for the stand-in servers that replace the app's backend and OpenSky's REST API:
// JSON in and out (Moshi over plain maps and lists), request context, error replies, data files.
package stubs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

internal val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java).serializeNulls()

private val objectAdapter: JsonAdapter<Map<String, Any?>> = moshi.adapter(
    Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
)

internal fun toJson(value: Any): String = anyAdapter.toJson(value)

internal fun parseObject(text: String): Map<String, Any?>? = runCatching { objectAdapter.fromJson(text) }.getOrNull()

/** Moshi reads every JSON number as Double; this turns whole ones back into Long before echoing them. */
internal fun wholeNumbers(value: Any?): Any? = when (value) {
    is Double -> if (value % 1.0 == 0.0 && Math.abs(value) < 1e15) value.toLong() else value
    is Map<*, *> -> value.mapValues { wholeNumbers(it.value) }
    is List<*> -> value.map(::wholeNumbers)
    else -> value
}

/** Reads a JSON array file into a list of [type]; a missing file gives an empty list. */
internal fun <T> readJsonList(file: File, type: Class<T>): List<T> {
    if (!file.isFile) {
        System.err.println("stubs: ${file.path} not found, starting with no entries")
        return emptyList()
    }
    val adapter: JsonAdapter<List<T>> = moshi.adapter(Types.newParameterizedType(List::class.java, type))
    return adapter.fromJson(file.readText()) ?: emptyList()
}

/** Thrown by handlers to answer with an error status and {"error": message}. */
internal class HttpError(val code: Int, message: String) : Exception(message)

internal fun jsonResponse(value: Any, code: Int = 200): MockResponse = MockResponse()
    .setResponseCode(code)
    .setHeader("Content-Type", "application/json; charset=utf-8")
    .setBody(toJson(value))

internal fun bytesResponse(bytes: ByteArray, mime: String): MockResponse = MockResponse()
    .setHeader("Content-Type", mime)
    .setBody(okio.Buffer().write(bytes))

/** One incoming request: path without the leading slash, query, JSON body. */
internal class Ctx(val req: RecordedRequest) {
    val method: String = req.method ?: ""
    private val url: HttpUrl = req.requestUrl ?: throw HttpError(400, "bad_request_line")
    val path: String = url.encodedPath.removePrefix("/")

    /** Scheme and authority the client used, so URLs handed out resolve from the client's side. */
    val origin: String = "http://" + (req.getHeader("Host") ?: "${url.host}:${url.port}")

    val body: Map<String, Any?> by lazy {
        parseObject(req.body.clone().readUtf8()) ?: throw HttpError(400, "body_must_be_json_object")
    }

    fun query(name: String): String? = url.queryParameter(name)

    fun queryDouble(name: String): Double? =
        query(name)?.let { it.toDoubleOrNull() ?: throw HttpError(400, "bad_$name") }

    fun queryLong(name: String): Long? =
        query(name)?.let { it.toLongOrNull() ?: throw HttpError(400, "bad_$name") }

    fun str(name: String): String? = when (val v = body[name]) {
        null -> null
        is String -> v
        else -> throw HttpError(400, "bad_$name")
    }

    fun requireStr(name: String): String = str(name) ?: throw HttpError(400, "missing_$name")

    fun double(name: String): Double? = when (val v = body[name]) {
        null -> null
        is Number -> v.toDouble()
        else -> throw HttpError(400, "bad_$name")
    }

    fun requireLong(name: String): Long = double(name)?.toLong() ?: throw HttpError(400, "missing_$name")

    fun bool(name: String): Boolean? = when (val v = body[name]) {
        null -> null
        is Boolean -> v
        else -> throw HttpError(400, "bad_$name")
    }
}

/**
 * Runs [handle] for each request on [server], turning HttpError into a JSON error reply. The
 * server keeps every request in a queue for takeRequest(); it is drained here so a long run does
 * not hold every request body in memory.
 */
internal fun serve(server: MockWebServer, handle: (Ctx) -> MockResponse) {
    server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
            return try {
                handle(Ctx(request))
            } catch (e: HttpError) {
                jsonResponse(mapOf("error" to e.message), e.code)
            } catch (e: Exception) {
                e.printStackTrace()
                jsonResponse(mapOf("error" to "internal: ${e.javaClass.simpleName}"), 500)
            }
        }
    }
}

/** Starts [server] on the loopback interface (port 0 = any free one); returns its base URL ending in "/". */
internal fun startOnLoopback(server: MockWebServer, port: Int): String {
    val loopback = InetAddress.getLoopbackAddress()
    server.start(loopback, port)
    return server.url("/").newBuilder().host(loopback.hostAddress).build().toString()
}

/** First [hexChars] lowercase hex characters of SHA-1 over the UTF-8 bytes of [src]. */
internal fun sha1Hex(src: String, hexChars: Int = 8): String =
    MessageDigest.getInstance("SHA-1").digest(src.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }.take(hexChars)

/** Great-circle distance in metres. */
internal fun haversineMetres(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = Math.sin(dLat / 2).let { it * it } +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2).let { it * it }
    return 2 * 6_371_000.0 * Math.asin(Math.sqrt(a))
}
