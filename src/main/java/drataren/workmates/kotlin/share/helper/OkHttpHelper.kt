/*
 * Provides blocking HTTP download and upload on one shared client with long timeouts. Both methods
 * run the call on the calling thread, so they must be called off the main thread. Each method can
 * report progress: download reports a running byte count, and upload reports a percentage.
 */
package drataren.workmates.kotlin.share.helper

import drataren.android.framework.function.IAction1
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FilterInputStream
import java.io.InputStream
import java.util.concurrent.TimeUnit

object OkHttpHelper {
    /**
     * Built once on first use and shared by both methods; the five-minute timeouts allow large
     * transfers on slow links.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build()
    }

    /**
     * GETs the url; on a 2xx answer the body stream goes to streamAction, and progressAction gets
     * the bytes read so far. Returns the response code.
     */
    fun download(url: String, headers: Map<String, String>?, streamAction: IAction1<InputStream>, progressAction: IAction1<Int>?): Int {
        val builder = Request.Builder().url(url)
        headers?.forEach { (key, value) -> builder.header(key, value) }
        // The use block closes the response when it ends, so the stream must be fully read inside
        // streamAction and not kept after it returns.
        client.newCall(builder.build()).execute().use { response ->
            val body = response.body()
            if (response.isSuccessful && body != null) {
                val stream = body.byteStream()
                // Without a progress callback the raw stream is passed through; with one, the
                // stream is wrapped so each read adds to a running total.
                streamAction.call(if (progressAction == null) stream else object : FilterInputStream(stream) {
                    private var total = 0

                    // The end-of-stream value -1 is not counted.
                    override fun read(): Int = super.read().also { if (it >= 0) report(1) }

                    // The report is a running total of bytes, not a percentage. For example, reads
                    // of 8192 and then 100 bytes report 8192 and then 8292.
                    override fun read(b: ByteArray, off: Int, len: Int): Int = super.read(b, off, len).also { if (it > 0) report(it) }

                    private fun report(count: Int) {
                        total += count
                        progressAction.call(total)
                    }
                })
            }
            // A non-2xx answer, or one with no body, returns its code without calling
            // streamAction.
            return response.code()
        }
    }

    /**
     * PUTs the file to the url with the given headers (Content-Type among them); progressAction gets
     * the percent sent. Returns whether the server accepted it.
     */
    fun upload(url: String, headers: Map<String, String>?, file: File, progressAction: IAction1<Int>?): Boolean {
        // The length is read once; both contentLength and the percentage use this value.
        val length = file.length()
        val body = object : RequestBody() {
            override fun contentType(): MediaType? = headers?.get("Content-Type")?.let { MediaType.parse(it) }

            override fun contentLength(): Long = length

            override fun writeTo(sink: BufferedSink) {
                file.inputStream().use { input ->
                    val buffer = ByteArray(8192)
                    var sent = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        sink.write(buffer, 0, read)
                        sent += read
                        // For a 20000-byte file, chunks of 8192 bytes report 40, then 81, then
                        // 100, because the integer division rounds down.
                        progressAction?.call(if (length == 0L) 100 else (sent * 100 / length).toInt())
                    }
                }
            }
        }
        val builder = Request.Builder().url(url).put(body)
        headers?.forEach { (key, value) -> builder.header(key, value) }
        // A non-2xx status returns false, but a network failure throws from execute instead.
        client.newCall(builder.build()).execute().use { response ->
            return response.isSuccessful
        }
    }
}
