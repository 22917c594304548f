// Stand-in for the bridge server behind LoadRepository.bridgeUrl, which can't be had here: an HTTP
// server on 127.0.0.1 that keeps documents in memory and answers in the Firestore REST document
// shape ({"name": ".../documents/<collection>/<id>", "fields": {"x": {"stringValue": ...}}}).
// GET of a document (404 when absent), GET of a collection ({"documents": [...]}), PATCH with flat
// JSON values merged into typed fields, DELETE. The app is pointed at it by the system property
// shipper.bridgeUrl (see README); run alone: mvn -q exec:java -Dexec.mainClass=bridge.BridgeServer
package bridge

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class BridgeServer(port: Int = 0) {
    private val documents = ConcurrentSkipListMap<String, JSONObject>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext(ROOT) { exchange -> exchange.use { answer(it) } }
        start()
    }

    /** The value for the shipper.bridgeUrl setting. */
    val url: String = "http://127.0.0.1:${server.address.port}${ROOT.trimEnd('/')}"

    /** Merges flat values into the document at "collection/id", as a PATCH does. */
    fun patch(path: String, values: JSONObject): JSONObject = synchronized(documents) {
        val fields = documents[path]?.let { JSONObject(it.toString()) } ?: JSONObject()
        values.keys().forEach { key -> fields.put(key, typed(values.get(key))) }
        documents[path] = fields
        document(path, fields)
    }

    /** The paths of the documents in a collection, ordered by name as Firestore lists them. */
    fun documentPaths(collection: String): List<String> = documents.keys.filter { it.substringBeforeLast('/') == collection }

    /** The typed fields of the document at "collection/id", or null. */
    fun fields(path: String): JSONObject? = documents[path]

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix(ROOT).trim('/')
        val isDocument = path.count { it == '/' } == 1
        val (code, body) = when {
            exchange.requestMethod == "GET" && isDocument ->
                documents[path]?.let { 200 to document(path, it) } ?: (404 to error("Document not found: $path"))
            exchange.requestMethod == "GET" ->
                200 to JSONObject().put("documents", JSONArray(documentPaths(path).mapNotNull { key -> documents[key]?.let { document(key, it) } }))
            exchange.requestMethod == "PATCH" && isDocument ->
                200 to patch(path, JSONObject(exchange.requestBody.bufferedReader(Charsets.UTF_8).readText()))
            exchange.requestMethod == "DELETE" && isDocument -> {
                documents.remove(path)
                200 to JSONObject()
            }
            else -> 400 to error("Unsupported ${exchange.requestMethod} $path")
        }
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun document(path: String, fields: JSONObject): JSONObject =
        JSONObject().put("name", "projects/stand-in/databases/(default)/documents/$path").put("fields", fields)

    private fun error(message: String) = JSONObject().put("error", JSONObject().put("message", message))

    private fun typed(value: Any): JSONObject = when (value) {
        is Boolean -> JSONObject().put("booleanValue", value)
        is Int, is Long -> JSONObject().put("integerValue", value.toString())
        is Number -> JSONObject().put("doubleValue", value.toDouble())
        else -> JSONObject().put("stringValue", value.toString())
    }

    companion object {
        private const val ROOT = "/api/firestore/"

        @JvmStatic
        fun main(args: Array<String>) {
            val bridge = BridgeServer(args.firstOrNull()?.toInt() ?: 8787)
            println("Bridge stand-in listening: run the app with -Dshipper.bridgeUrl=${bridge.url}")
        }
    }
}
