// Stand-in for the clipboard back-up server at RetrofitClient's BASE_URL, which can't be reached
// from here. It serves the endpoints the app calls (login.php, get.php, put.php, remove.php) on
// this machine and keeps each account's clips in memory, per email and app id.
// Run alone: mvn -q compile exec:java -Dexec.mainClass=server.ClipboardServer -Dexec.args=8080
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class ClipboardServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val gson = Gson()
    /** Clips of each account, keyed by email and app id; a clip is {content, date, tag}. */
    private val accounts = HashMap<Pair<String, String>, MutableList<JsonObject>>()

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/clipboard/"

    init {
        server.createContext("/clipboard/") { exchange ->
            val form = params(exchange)
            val key = Pair(form["email"] ?: "", form["id"] ?: "")
            val answer: Any = synchronized(accounts) {
                when (exchange.requestURI.path.substringAfterLast('/')) {
                    "login.php" -> status(key.first, accounts.getOrPut(key) { ArrayList() }.let { "success" })
                    "get.php" -> mapOf("items" to (accounts[key] ?: emptyList<JsonObject>()))
                    "put.php" -> put(key, gson.fromJson(form["json"] ?: "[]", JsonArray::class.java))
                    "remove.php" -> status(key.first, if (accounts.remove(key) != null) "success" else "not found")
                    else -> null
                }
            } ?: return@createContext exchange.sendResponseHeaders(404, -1)
            val body = gson.toJson(answer).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    /** Adds the uploaded clips, a clip with the same content replacing the stored one; past 900 nothing is kept. */
    private fun put(key: Pair<String, String>, json: JsonArray): Map<String, String?> {
        val merged = ArrayList(accounts[key] ?: return status(key.first, "not registered"))
        for (element in json) {
            val clip = element.asJsonObject
            merged.removeAll { it.get("content") == clip.get("content") }
            merged.add(clip)
        }
        if (merged.size > LIMIT) return status(key.first, "over $LIMIT items")
        accounts[key] = merged
        return status(key.first, "success")
    }

    private fun status(email: String, status: String) = mapOf("email" to email, "status" to status)

    private fun params(exchange: HttpExchange): Map<String, String> {
        val query = exchange.requestURI.rawQuery.orEmpty()
        val body = exchange.requestBody.use { String(it.readBytes()) }
        return "$query&$body".split('&').filter { '=' in it }.associate {
            val (name, value) = it.split('=', limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }

    fun start(): ClipboardServer {
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    companion object {
        const val LIMIT = 900

        @JvmStatic
        fun main(args: Array<String>) {
            val server = ClipboardServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("Clipboard stand-in server at ${server.url}")
        }
    }
}
