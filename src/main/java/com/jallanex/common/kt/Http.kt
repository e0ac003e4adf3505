/*
 * Fetches a URL's body on an IO coroutine, decodes it as a UTF-8 string and hands it to a callback
 * on the main thread.
 */
package com.jallanex.common.kt

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The block runs on the main thread and only for a 200 response; any other status, or a failed
 * connection, never invokes it.
 */
fun URL.get(block: (response: String) -> Unit) {
    val url = this
    GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
        // A URL whose connection is not HTTPS fails this cast, and the handler prints the
        // exception.
        val connection = url.openConnection() as HttpsURLConnection
        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
            val ins = connection.inputStream

            val out = ByteArrayOutputStream()
            val bytes = ByteArray(1024)
            var rc: Int
            // read returns -1 at end of stream, and rc keeps each chunk's count, so a 300-byte
            // tail writes only 300 bytes.
            while (-1 != ins.read(bytes).also { rc = it }) {
                out.write(bytes, 0, rc)
                out.flush()
            }
            ins.close()
            launch(Dispatchers.Main) {
                block(out.toString("utf-8"))
            }
        }
        // This runs for non-200 statuses too, but is skipped if an exception is thrown above.
        connection.disconnect()
    }
}
