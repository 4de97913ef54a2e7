// Stand-in for the VGS vault in front of the app's GraphQL backend: a loopback HTTP server for the example and the
// tests, whose address the fields get as vgsHostName.
package vault

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Answers a POST to /graphql that has a query with {"data": the variables it received, each value replaced by its
 * alias, "errors": null}; one without a query with a GraphQL error; any other path with 404.
 */
class VaultServer : AutoCloseable {
  private val aliases = ConcurrentHashMap<String, String>()
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
    createContext("/") { exchange -> exchange.use { answer(it) } }
    start()
  }

  val hostName = "http://127.0.0.1:${server.address.port}"

  private fun answer(exchange: HttpExchange) {
    val request = JSONObject(exchange.requestBody.readBytes().decodeToString().ifEmpty { "{}" })
    val (code, body) = when {
      exchange.requestURI.path != ENDPOINT -> 404 to JSONObject().put("message", "No route for ${exchange.requestURI.path}")
      !request.has("query") -> 200 to JSONObject().put("data", JSONObject.NULL).put("errors", JSONArray().put(
        JSONObject().put("message", "The request holds no query").put("extensions", JSONObject().put("code", "BAD_USER_INPUT"))
      ))
      else -> 200 to JSONObject().put("data", alias(request.optJSONObject("variables") ?: JSONObject())).put("errors", JSONObject.NULL)
    }
    val bytes = body.toString().toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(code, bytes.size.toLong())
    exchange.responseBody.write(bytes)
  }

  /** Each value takes the alias that the vault keeps for it; the same value keeps the same alias. */
  private fun alias(value: Any): Any = when (value) {
    is JSONObject -> JSONObject().also { out -> value.keys().forEach { out.put(it, alias(value.get(it))) } }
    is JSONArray -> JSONArray().also { out -> for (i in 0 until value.length()) out.put(alias(value.get(i))) }
    JSONObject.NULL, is Boolean -> value
    else -> aliases.getOrPut("$value") { "tok_" + UUID.randomUUID().toString().replace("-", "") }
  }

  override fun close() = server.stop(0)

  companion object {
    const val ENDPOINT = "/graphql"
  }
}
