package app.tasks

import ru.taltara.app.MainActivity

suspend fun MainActivity.fetchStatus(): ApiResult {
        return try {
            val url = java.net.URL("https://xy.service.example:9443/k/status")
            val cn = url.openConnection() as java.net.HttpURLConnection
            cn.instanceFollowRedirects = false
            cn.connectTimeout = 8_000; cn.readTimeout = 8_000
            val s = cn.inputStream.bufferedReader().use { it.readText() }
            cn.disconnect()
            // Any connection failure, HTTP error or body that is not a JSON object becomes
            // FailResult.
            OkResult(org.json.JSONObject(s))
        } catch (_: Exception) { FailResult("свидетель недоступен") }
    }
