/*
 * Sends JSON requests to an HTTP API over a list of candidate base addresses and turns the replies
 * into the app's model objects. Each endpoint method builds a path and an optional JSON body,
 * passes them to request, and then maps an OkResult holding a JSONObject to a typed value. A
 * FailResult is passed on unchanged, or replaced by null in a few list and polling calls. request
 * tries the addresses in turn and stores the one that answered in the companion's shared
 * activeUrl, so later calls from any instance start there. The companion's parse helpers build
 * Account, Money and AppRule values from JSON.
 */
package app.tasks

import java.net.HttpURLConnection
import java.net.URL
import java.util.LinkedHashSet
import javax.net.ssl.HttpsURLConnection
import org.json.JSONArray
import org.json.JSONObject
import ru.taltara.app.Account
import ru.taltara.app.AppRule
import ru.taltara.app.ChatMessage
import ru.taltara.app.Money
import ru.taltara.app.Service
import ru.taltara.app.Update

@Suppress("DEPRECATION")
class ApiClient {
    /**
     * Always joins the address list right after activeUrl. The LinkedHashSet keeps it only once if
     * activeUrl or baseUrls hold the same string.
     */
    val defaultUrl = "https://vpn.example/app/api"

    /**
     * Holds the raw text of the last /v1/me reply that getAccount accepted. Replies with no
     * positive uid never reach it.
     */
    var accountJson: String? = null

    /**
     * Reads the per-app rule. Its reply goes through the same parseAppRule as the one saveAppRule
     * gets back.
     */
    fun fetchAppRule(token: String?): ApiResult =
        when (val result = request("/v1/apps", token = token)) {
            is OkResult<*> -> OkResult(parseAppRule(result.value as JSONObject))
            is FailResult -> result
        }

    /**
     * Перебирает адреса API: сначала последний удачный, затем основной и запасные.
     * Следующий адрес пробуется только при отсутствии связи.
     */
    fun request(path: String, method: String = "GET", token: String? = null, body: String? = null): ApiResult {
        // Insertion order sets the try order, and duplicates are dropped. For example, if
        // activeUrl is the bill address, the order is bill, then defaultUrl, then each baseUrls
        // entry not already present.
        val seen = LinkedHashSet<String>()
        activeUrl?.let { seen.add(it) }
        seen.add(defaultUrl)
        seen.addAll(baseUrls)
        // defaultUrl is always added, so the loop runs at least once and this starting value is
        // always replaced.
        var last: ApiResult = FailResult("Нет связи с сервером")
        for (baseUrl in seen) {
            // Запрос мог дойти до сервера: тело отправлено или соединение установлено
            var requestSent = false
            last = try {
                // The attempt label lets each branch below leave the lambda with its own result.
                // The value of the run block becomes last.
                run attempt@{
                    val url = URL(baseUrl + path)
                    if (url.protocol == "https") {
                        val host = url.host
                        // Only https URLs to vpn.example, its subdomains or ApiHosts extra hosts
                        // are opened. Anything else falls through to the no-connection error, so
                        // the loop moves on to the next address.
                        if (host == "vpn.example" || host.endsWith(".vpn.example") || ApiHosts.isTrustedHost(host)) {
                            // The host check above has passed. Only hosts that
                            // ApiHosts.isTrustedHost accepts get pinning applied, not every
                            // matching subdomain.
                            val conn = url.openConnection() as HttpURLConnection
                            if (conn is HttpsURLConnection && ApiHosts.isTrustedHost(url.host)) {
                                ApiHosts.applyPinning(conn)
                            }
                            conn.apply {
                                // Redirects are not followed. A 3xx reply is then handled below as
                                // a foreign answer, and the next address is tried.
                                instanceFollowRedirects = false
                                requestMethod = method
                                // Connections to port 8447 give up after 6 seconds instead of 15,
                                // so a dead address of that kind costs the loop less time.
                                connectTimeout = if (url.port == 8447) 6000 else 15000
                                readTimeout = 60000
                                if (token != null) setRequestProperty("Authorization", "Bearer $token")
                            }
                            if (body != null) {
                                conn.doOutput = true
                                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                                // Streamed with its length: HttpURLConnection then never sends the
                                // request a second time by itself when the connection drops.
                                conn.setFixedLengthStreamingMode(body.toByteArray(Charsets.UTF_8).size)
                                // The flag is set as soon as the output stream opens. A failure
                                // while the body is being written therefore already counts as a
                                // possibly delivered request.
                                conn.outputStream.use {
                                    requestSent = true
                                    it.write(body.toByteArray(Charsets.UTF_8))
                                }
                            } else {
                                // Without a body, connect is made explicit so that requestSent
                                // below is set only after a connection exists.
                                conn.connect()
                            }
                            // From here on, any exception, including a JSON parse error on the
                            // reply, counts as a request the server may have received.
                            requestSent = true
                            val code = conn.responseCode
                            // Ответ нашего сервера несёт этот заголовок; без него ответ чужой
                            val trusted = conn.getHeaderField("X-KVPN-Build") != null
                            // Replies with status 400 and above are read from errorStream, because
                            // inputStream throws for them. A null stream gives an empty text.
                            val stream = if (code < 400) conn.inputStream else conn.errorStream
                            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
                            conn.disconnect()
                            // Перенаправления и пустые ответы за ответ API не считаем.
                            if (trusted && !text.isBlank() && code !in 300..399) {
                                val json = JSONObject(text)
                                if (code < 400) return@attempt OkResult(json)
                                val error = json.optString("error")
                                val errorCode = json.optString("code")
                                val revokedFlag = json.optBoolean("revoked")
                                // All three parts must agree. For example, a 401 reply with
                                // revoked true and code device_revoked sets revoked, while a 401
                                // with the same flag but any other code does not.
                                val revoked = code == 401 && revokedFlag && errorCode == "device_revoked"
                                return@attempt FailResult(
                                    error.ifBlank { "Сервер ответил $code" },
                                    errorCode,
                                    revoked
                                )
                            }
                            // The reason is kept in the shared lastError. The caller gets only the
                            // generic no-connection message, and that message sends the loop on to
                            // the next address.
                            lastError = "$baseUrl: чужой ответ $code" + (if (trusted) "" else " без метки") +
                                (if (text.isBlank()) ", пусто" else "")
                            return@attempt FailResult("Нет связи с сервером")
                        }
                    }
                    // Reached for non-https URLs and for hosts that fail the host check. Both
                    // count as no connection.
                    FailResult("Нет связи с сервером")
                }
            } catch (e: Exception) {
                // Keeps at most 200 characters of the exception class and message. The base
                // address is added in front of them.
                lastError = "$baseUrl: " + "${e.javaClass.simpleName}: ${e.message.orEmpty()}".take(200)
                // Не-GET запрос, возможно, уже выполнен сервером: повторять на другом адресе нельзя.
                FailResult(
                    "Нет связи с сервером", "", false,
                    if (requestSent && method != "GET") "neizvestno" else ""
                )
            }
            // A success pins this address as activeUrl, so the next request from any instance
            // tries it first.
            if (last is OkResult<*>) {
                activeUrl = baseUrl
                return last
            }
            // Every non-Ok result here is a FailResult, because the attempt block and the catch
            // return nothing else.
            val failure = last as FailResult
            // Only the no-connection message (also given for a rejected host) moves on to the next
            // address. An API error body ends the loop at once.
            if (failure.message != "Нет связи с сервером") return last
            // A non-GET request that failed after it was sent ends the loop with the outcome
            // marker. This keeps a POST from reaching the server twice through another address.
            if (failure.outcome == "neizvestno") return last
        }
        // Holds the last address's failure once all addresses gave the no-connection result.
        return last
    }

    /**
     * Returns null on any failure and an empty list when the reply has no messages array. Callers
     * can tell the two apart.
     */
    fun getChatMessages(token: String?, beforeId: Long): ArrayList<ChatMessage>? =
        when (val result = request("/v1/chat?do=$beforeId", token = token)) {
            is OkResult<*> -> {
                val arr = (result.value as JSONObject).optJSONArray("messages") ?: JSONArray()
                val messages = ArrayList<ChatMessage>(arr.length())
                for (i in 0 until arr.length()) {
                    val m = arr.getJSONObject(i)
                    messages.add(ChatMessage(m.optString("who"), m.optString("text"), m.optLong("ts"), m.optLong("id")))
                }
                messages
            }
            is FailResult -> null
        }

    /**
     * Delegates directly to getConfig with the same arguments.
     */
    fun requestWithId(id: Int, token: String?): ApiResult = getConfig(id, token)

    /**
     * A successful reply with a blank config becomes a failure. Its message is not the
     * no-connection one.
     */
    fun getConfig(serviceId: Int, token: String?): ApiResult =
        when (val result = request("/v1/config/$serviceId", token = token)) {
            is OkResult<*> -> {
                val config = (result.value as JSONObject).optString("config")
                if (config.isBlank()) FailResult("Конфигурация пуста")
                else OkResult(config)
            }
            is FailResult -> result
        }

    /**
     * reportJson is parsed into a JSONObject before anything is sent, so text that is not valid
     * JSON throws here instead of producing a FailResult.
     */
    fun sendDiagnostics(token: String?, deviceId: String, reportJson: String): ApiResult =
        when (val result = request("/v1/diag", "POST", token,
            JSONObject().put("device_id", deviceId).put("otchet", JSONObject(reportJson)).toString())) {
            is OkResult<*> -> OkResult((result.value as JSONObject).optString("kod"))
            is FailResult -> result
        }

    /**
     * Missing numeric fields become 0 and missing strings become empty, so an empty reply still
     * yields an Update with code 0.
     */
    fun checkUpdate(): ApiResult =
        when (val result = request("/v1/version")) {
            is OkResult<*> -> {
                val json = result.value as JSONObject
                OkResult(
                    Update(
                        json.optInt("code", 0),
                        json.optString("name"),
                        json.optString("url"),
                        json.optInt("min", 0),
                        json.optLong("size", 0L),
                        json.optString("sha256")
                    )
                )
            }
            is FailResult -> result
        }

    /**
     * The version string is fixed in the body. usi is added only when serviceId is non-null, and
     * success carries just true.
     */
    fun sendLog(token: String?, level: String?, event: String?, serviceId: Int?, detail: String, device: String): ApiResult {
        val body = JSONObject().put("level", level).put("event", event).put("detail", detail)
            .put("version", "1.93").put("device", device)
        if (serviceId != null) body.put("usi", serviceId)
        return when (val result = request("/v1/log", "POST", token, body.toString())) {
            is OkResult<*> -> OkResult(true)
            is FailResult -> result
        }
    }

    /**
     * The uid check runs after request has already succeeded. Its no-connection failure is
     * therefore returned straight away, with no retry on another address.
     */
    fun getAccount(token: String?): ApiResult =
        when (val result = request("/v1/me", token = token)) {
            is OkResult<*> -> {
                val json = result.value as JSONObject
                // Ответ без uid за данные учётки не принимаем
                if (json.optInt("uid", 0) <= 0) {
                    FailResult("Нет связи с сервером")
                } else {
                    accountJson = json.toString()
                    OkResult(parseAccount(json))
                }
            }
            is FailResult -> result
        }

    /**
     * On success returns a Pair of the payment url and tg_id, where tg_id may be empty. A blank
     * url is a failure.
     */
    fun getPaymentLink(amount: Int, token: String?): ApiResult =
        when (val result = request("/v1/pay?amount=$amount", token = token)) {
            is OkResult<*> -> {
                val json = result.value as JSONObject
                val url = json.optString("url")
                if (url.isBlank()) FailResult("Сервер не вернул ссылку")
                else OkResult(Pair(url, json.optString("tg_id")))
            }
            is FailResult -> result
        }

    /**
     * Returns the config string from the reply, which may be empty. Unlike getConfig, this method
     * does not reject a blank value.
     */
    fun registerDeviceKey(token: String, serviceId: Int, pubkey: String): ApiResult =
        when (val result = request("/v1/device-key/$serviceId", "POST", token,
            JSONObject().put("pubkey", pubkey).toString())) {
            is OkResult<*> -> OkResult((result.value as JSONObject).optString("config"))
            is FailResult -> result
        }

    /**
     * Sends the mode and package list and parses the stored rule from the reply, so the caller
     * gets what the server kept.
     */
    fun saveAppRule(token: String?, rule: AppRule): ApiResult {
        val packages = JSONArray().apply { rule.packages.forEach { put(it) } }
        val body = JSONObject().put("mode", rule.mode).put("packages", packages).toString()
        return when (val result = request("/v1/apps", "POST", token, body)) {
            is OkResult<*> -> OkResult(parseAppRule(result.value as JSONObject))
            is FailResult -> result
        }
    }

    /**
     * Both result kinds are ignored, and callers get nothing back.
     */
    fun sendStat(token: String?, stat: JSONObject) {
        when (request("/v1/stat", "POST", token, stat.toString())) {
            is OkResult<*> -> Unit
            is FailResult -> Unit
        }
    }

    /**
     * A targetUsi of 0 or less sends an empty object instead of a target. A blank config in the
     * reply is a failure.
     */
    fun switchService(token: String?, serviceId: Int, targetUsi: Int): ApiResult {
        val body = if (targetUsi > 0) "{\"target\":$targetUsi}" else "{}"
        return when (val result = request("/v1/switch/$serviceId", "POST", token, body)) {
            is OkResult<*> -> {
                val config = (result.value as JSONObject).optString("config")
                if (config.isBlank()) FailResult("Сервер не вернул конфигурацию")
                else OkResult(config)
            }
            is FailResult -> result
        }
    }

    /**
     * Null means failure. A reply with no days array returns an empty list from the whole function
     * through the non-local return.
     */
    fun getUsageDays(token: String?): List<DailyTraffic>? =
        when (val result = request("/v1/usage-days", token = token)) {
            is OkResult<*> -> {
                val arr = (result.value as JSONObject).optJSONArray("days") ?: return emptyList()
                val days = ArrayList<DailyTraffic>(arr.length())
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    days.add(DailyTraffic(o.optString("den"), o.optLong("bytes")))
                }
                days
            }
            is FailResult -> null
        }

    /**
     * Sent without a token. The token is set only when linked is true and the token text is
     * non-empty; otherwise only the code is passed back.
     */
    fun waitLink(deviceId: String, device: String, secret: String): PendingCode? {
        val body = JSONObject().put("device_id", deviceId).put("device", device).put("sec", secret).toString()
        return when (val result = request("/v1/waitlink", "POST", body = body)) {
            is OkResult<*> -> {
                val json = result.value as JSONObject
                val token = if (json.optBoolean("linked")) json.optString("token").takeIf { it.isNotEmpty() } else null
                PendingCode(token, json.optString("kod"))
            }
            is FailResult -> null
        }
    }

    /**
     * The companion's values are shared by every ApiClient instance.
     */
    companion object {
        /** Последний адрес, ответивший успешно; пробуется первым. */
        @JvmField
        @Volatile
        var activeUrl: String? = null

        /** Описание последней неудачной попытки связи. */
        @JvmField
        @Volatile
        var lastError: String? = null

        /**
         * Built once, when the class is first used, from the ApiHosts list followed by the fixed
         * addresses after withApiHost has processed them.
         */
        @JvmField
        val baseUrls = ApiHosts.apiUrls + ApiHosts.withApiHost(
            "https://vpn.example/app/api",
            "https://bill.vpn.example/app/api",
            "https://admin.vpn.example/app/api",
            "https://203.0.113.10:8443/app/api",
        )

        @JvmStatic
        fun parseAccount(json: JSONObject): Account {
            val arr = json.optJSONArray("services") ?: JSONArray()
            val services = ArrayList<Service>(arr.length())
            for (i in 0 until arr.length()) {
                val s = arr.getJSONObject(i)
                services.add(
                    Service(
                        s.getInt("usi"),
                        s.optString("title"),
                        s.optString("tariff"),
                        s.optDouble("cost", 0.0),
                        s.optDouble("list_cost", 0.0),
                        s.optString("group", "legacy"),
                        s.optString("kind"),
                        s.optString("status"),
                        s.optString("expire").takeUnless { it.isBlank() },
                        s.optString("entry").takeUnless { it.isBlank() },
                        s.optLong("traffic_rx"),
                        s.optLong("traffic_tx"),
                        s.optBoolean("auto_bill", true),
                        s.optBoolean("connectable"),
                        s.optBoolean("switchable"),
                        s.optString("device"),
                        s.optString("poyasnenie")
                    )
                )
            }
            // Missing account fields default to 0, empty or null. enough defaults to true.
            return Account(
                json.optString("name"),
                json.optInt("uid", 0),
                json.optString("login"),
                json.optDouble("balance", 0.0),
                json.optDouble("credit", 0.0),
                json.optString("next_charge").takeUnless { it.isBlank() },
                json.optDouble("next_amount", 0.0),
                json.optBoolean("enough", true),
                json.optInt("active_usi", 0),
                json.optInt("unread", 0),
                json.optString("phone"),
                services
            )
        }

        @JvmStatic
        fun parseMoney(key: String, json: JSONObject): ArrayList<Money> {
            val arr = json.optJSONArray(key) ?: JSONArray()
            val list = ArrayList<Money>(arr.length())
            for (i in 0 until arr.length()) {
                val m = arr.getJSONObject(i)
                list.add(
                    Money(
                        m.optDouble("amount", 0.0),
                        m.optString("date"),
                        m.optString("service").ifBlank { m.optString("system") },
                        m.optBoolean("declined")
                    )
                )
            }
            return list
        }

        @JvmStatic
        fun parseAppRule(json: JSONObject): AppRule {
            val arr = json.optJSONArray("packages") ?: JSONArray()
            val packages = ArrayList<String>(arr.length())
            for (i in 0 until arr.length()) {
                packages.add(arr.getString(i))
            }
            return AppRule(json.optString("mode", "all"), packages, json.optBoolean("preset"))
        }
    }
}
