// Stand-in for the radio stations (stream servers on the internet): a small HTTP/1.0 server on
// 127.0.0.1 that answers any GET with an endless generated tone as WAV, paced like a live radio,
// and, when asked with "Icy-MetaData: 1", puts ICY StreamTitle metadata into the stream.
package stubs.radio

import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.sin

class RadioStreamServer {

    private var serverSocket: ServerSocket? = null
    private var acceptThread: Thread? = null
    private val clients = Collections.synchronizedSet(HashSet<Socket>())
    private val titles = ConcurrentHashMap<String, String>()

    /** The port listened on, known once started. */
    var port: Int = 0
        private set

    /** Sets the song title announced on [path]; otherwise it is "Song of <path>". */
    fun setTitle(path: String, title: String) {
        titles[path] = title
    }

    /** Listens on 127.0.0.1 at [port] (0 picks a free port). */
    fun start(port: Int): RadioStreamServer {
        val socket = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        serverSocket = socket
        this.port = socket.localPort
        acceptThread = thread(isDaemon = true, name = "RadioStreamServer-${this.port}") {
            try {
                while (true) {
                    val client = socket.accept()
                    clients.add(client)
                    thread(isDaemon = true) { serve(client) }
                }
            } catch (e: IOException) {
                // The server socket was closed by stop().
            }
        }
        return this
    }

    /** Stops listening and closes every client's connection. */
    fun stop() {
        serverSocket?.close()
        acceptThread?.join()
        synchronized(clients) { clients.toList() }.forEach { it.close() }
    }

    private fun serve(client: Socket) {
        try {
            val reader = client.getInputStream().bufferedReader(Charsets.ISO_8859_1)
            val request = reader.readLine()?.split(' ') ?: return
            var icy = false
            while (true) {
                val header = reader.readLine()
                if (header.isNullOrEmpty()) break
                val name = header.substringBefore(':').trim()
                if (name.equals("Icy-MetaData", ignoreCase = true) && header.substringAfter(':').trim() == "1") icy = true
            }
            val path = request.getOrElse(1) { "/" }.substringBefore('?')
            val out = client.getOutputStream()
            if (request[0] != "GET" || path.startsWith("/thumbnails/")) {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".toByteArray(Charsets.ISO_8859_1))
                out.flush()
                return
            }
            val head = "HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\n" +
                    (if (icy) "icy-metaint: $META_INTERVAL\r\n" else "") + "Connection: close\r\n\r\n"
            out.write(head.toByteArray(Charsets.ISO_8859_1))
            stream(out, path, icy)
        } catch (e: IOException) {
            // The client went away or the server stopped.
        } finally {
            clients.remove(client)
            client.close()
        }
    }

    /** Writes the WAV header, then the tone forever at its byte rate, with ICY blocks when [icy]. */
    private fun stream(out: OutputStream, path: String, icy: Boolean) {
        var untilMeta = META_INTERVAL
        var lastTitle: String? = null

        // Every stream byte after the HTTP head counts towards the metadata interval.
        fun write(bytes: ByteArray, offset: Int, length: Int) {
            var done = 0
            while (done < length) {
                val count = if (icy) minOf(length - done, untilMeta) else length - done
                out.write(bytes, offset + done, count)
                done += count
                if (icy) {
                    untilMeta -= count
                    if (untilMeta == 0) {
                        val title = titles[path] ?: "Song of $path"
                        // Like a radio, the title is sent when it changes; otherwise an empty block.
                        out.write(if (title != lastTitle) metadataBlock(title) else byteArrayOf(0))
                        lastTitle = title
                        untilMeta = META_INTERVAL
                    }
                }
            }
        }

        write(WAV_HEADER, 0, WAV_HEADER.size)
        var position = 0
        var sent = 0L
        val startNanos = System.nanoTime()
        while (true) {
            // Half a second ahead of real time at most, as a live radio sends it.
            val due = BYTE_RATE * (System.nanoTime() - startNanos) / 1_000_000_000L + BYTE_RATE / 2
            if (sent >= due) {
                Thread.sleep(20)
                continue
            }
            val count = minOf(TONE.size / 10, TONE.size - position)
            write(TONE, position, count)
            position = (position + count) % TONE.size
            sent += count
            out.flush()
        }
    }

    private fun metadataBlock(title: String): ByteArray {
        val text = "StreamTitle='$title';".toByteArray(Charsets.UTF_8)
        val blocks = (text.size + 15) / 16
        return byteArrayOf(blocks.toByte()) + text.copyOf(blocks * 16)
    }

    companion object {
        const val META_INTERVAL = 8192
        private const val SAMPLE_RATE = 8000
        private const val BYTE_RATE = SAMPLE_RATE * 2L

        /** One second of a 440 Hz tone, PCM 16-bit little-endian mono; it loops without a seam. */
        private val TONE = ByteArray(SAMPLE_RATE * 2).also { bytes ->
            for (i in 0 until SAMPLE_RATE) {
                val sample = (sin(2 * PI * 440 * i / SAMPLE_RATE) * 0.3 * Short.MAX_VALUE).toInt()
                bytes[2 * i] = sample.toByte()
                bytes[2 * i + 1] = (sample shr 8).toByte()
            }
        }

        /** A WAV header for PCM 16-bit mono with a very large data length, as a live stream has. */
        private val WAV_HEADER = run {
            val dataLength = 0x7FFFFFFEL
            fun le(value: Long, size: Int) = ByteArray(size) { (value shr (8 * it)).toByte() }
            "RIFF".toByteArray() + le(36 + dataLength, 4) + "WAVEfmt ".toByteArray() +
                    le(16, 4) + le(1, 2) + le(1, 2) + le(SAMPLE_RATE.toLong(), 4) + le(BYTE_RATE, 4) +
                    le(2, 2) + le(16, 2) + "data".toByteArray() + le(dataLength, 4)
        }
    }
}
