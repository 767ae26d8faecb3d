/*
 * Fetches a JSON status over HTTPS with redirects off and 8-second timeouts. It returns OkResult
 * holding the parsed object, or FailResult on any exception.
 */
package app.tasks

import ru.taltara.app.MainActivity

suspend fun MainActivity.fetchStatus(): ApiResult {
        return try {
            val url = java.net.URL("https://xy.service.example:9443/k/status")
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 8_000; connection.readTimeout = 8_000
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            connection.disconnect()
            // A body that is not JSON throws JSONException, which is also caught and becomes
            // FailResult.
            OkResult(org.json.JSONObject(body))
        } catch (_: Exception) { FailResult("свидетель недоступен") }
    }
