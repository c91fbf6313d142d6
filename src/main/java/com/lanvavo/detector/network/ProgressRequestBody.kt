/*
 * Wraps another request body so that, as it is written to the sink, a callback receives the
 * fraction of bytes sent so far, from 0 to 1.
 */
package com.lanvavo.detector.network

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

class ProgressRequestBody(
    private val delegate: RequestBody,
    private val onProgress: (Float) -> Unit
) : RequestBody() {

    override fun contentType(): MediaType? = delegate.contentType()
    override fun contentLength() = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        // An unknown length of -1 or an empty body becomes 1, which avoids dividing by zero; with
        // coerceIn below, 500 bytes against a length of -1 reports 1.
        val total = contentLength().coerceAtLeast(1)
        var written = 0L

        // Counts written bytes and reports the fraction of the body sent so far.
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                onProgress((written.toFloat() / total).coerceIn(0f, 1f))
            }
        }.buffer()

        delegate.writeTo(counting)
        // Flushing pushes buffered bytes through the counting sink, so the final progress reports
        // arrive.
        counting.flush()
    }
}
