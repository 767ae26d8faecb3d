/*
 * Collects tunnel, network, power and battery telemetry into a JSON object and passes it to
 * sendStat. report reads tunnel state and uptime, then hands them to sendStats, which builds the
 * payload. scheduleStats arms a repeating 15-minute broadcast to StatReceiver. Ping comes from a
 * timed request with a 4-second limit, and describeQuality turns ping and loss into a label. Most
 * optional probes are wrapped so that a failure drops or defaults only that field, and sendStats
 * does nothing without a stored token.
 */
package app.tasks

import android.content.Context
import ru.taltara.app.StatReceiver

object StatsReporter {

    // api тут только для sendStat
    private val api = ApiClient()

    @JvmStatic
    fun networkType(context: Context): String {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager
            ?: return "неизвестно"
        // A null result or a thrown exception both end as "none".
        val caps = runCatching { connectivity.getNetworkCapabilities(connectivity.activeNetwork) }.getOrNull()
                ?: return "none"
        // The first matching transport wins, so a network that reports both Wi-Fi and cellular is
        // labelled "wifi".
        return when {
            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "прочее"
        }
    }

    @JvmStatic
    fun measurePing(): Int {
        // Opening the input stream forces the request and the response headers. The body is not
        // read, so the time covers connection setup plus the first response.
        val start = System.currentTimeMillis()
        val ok = runCatching {
            val url = java.net.URL("https://service.example/app/api/v1/health")
            val conn = url.openConnection() as java.net.HttpURLConnection
            conn.connectTimeout = 4_000
            conn.readTimeout = 4_000
            conn.inputStream.close()
            conn.disconnect()
            true
        }.getOrDefault(false)
        // Any exception gives -1, such as a timeout or an error status that makes inputStream
        // throw.
        return if (ok) (System.currentTimeMillis() - start).toInt() else -1
    }

    @JvmStatic
    fun describeQuality(ping: Int, loss: Int): String {
        // A negative ping is checked before loss, and loss above 20 overrides any ping. For
        // example, ping 150 with loss 10 gives "хорошее", ping 50 with loss 25 gives
        // "нестабильно", and ping 80 falls into the second band because the bounds are exclusive.
        if (ping < 0) return "нет ответа"
        if (loss > 20) return "нестабильно"
        return when {
            ping < 80  -> "отличное"
            ping < 200 -> "хорошее"
            ping < 500 -> "среднее"
            else       -> "медленное"
        }
    }

    /** Собирает состояние туннеля и отправляет отчёт */
    @JvmStatic
    fun report(context: Context, ping: Int? = null, quality: String? = null,
               loss: Int? = null, down: Long? = null, upSpeed: Long? = null) {
        val up = runCatching { TunnelManager.isUp() }.getOrDefault(false)
        val store = app.settings.SettingsStore(context)
        val since = store.statePrefs.getLong("tunnel_since", 0L)
        // Uptime is in whole seconds from the stored tunnel_since time, and it is 0 when the
        // tunnel is down or the time is unset. For example, a start 90 500 ms ago gives 90.
        val uptime = if (up && since > 0) (System.currentTimeMillis() - since) / 1000 else 0L
        // Traffic counters are read only while the tunnel is up; otherwise rx and tx are sent as
        // 0.
        val traffic = if (up) runCatching { TunnelManager.getTransferStats() }.getOrNull() else null
        sendStats(context, up, uptime, traffic, ping = ping, quality = quality,
                loss = loss, down = down, upSpeed = upSpeed)
    }

    @JvmStatic
    fun scheduleStats(context: Context) {
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as? android.app.AlarmManager ?: return
        // The first fire comes 15 minutes from now on the elapsed clock. ELAPSED_REALTIME counts
        // during sleep but does not wake the device.
        val trigger = android.os.SystemClock.elapsedRealtime() + 15 * 60 * 1000L
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated
        // calls replace the alarm instead of adding more.
        val intent = android.app.PendingIntent.getBroadcast(
                context, 4711,
                android.content.Intent(context, StatReceiver::class.java),
                android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE)
        alarms.setInexactRepeating(android.app.AlarmManager.ELAPSED_REALTIME,
                trigger, 15 * 60 * 1000L, intent)
    }

    @JvmStatic
    fun sendStats(context: Context, up: Boolean, uptime: Long, traffic: Pair<Long, Long>?,
                  ping: Int? = null, quality: String? = null,
                  isFinal: Boolean = false, reason: String? = null,
                  loss: Int? = null, down: Long? = null, upSpeed: Long? = null) {
        val store = app.settings.SettingsStore(context)
        // Without a token no report is built or sent.
        val token = store.token ?: return
        // пинг меряем сами, если его не передали и туннель поднят
        val pingVal = ping ?: if (up) measurePing() else -1
        val usi = store.usi
        val prefs = store.prefs
        // When no quality is passed, it is derived from pingVal, with loss taken as 0 if absent.
        // The model string is cut to 48 characters.
        val json = org.json.JSONObject()
            .put("up", up)
            .put("uptime", uptime)
            .put("rx", traffic?.first ?: 0L)
            .put("tx", traffic?.second ?: 0L)
            .put("version", "1.93")
            .put("sdk", android.os.Build.VERSION.SDK_INT)
            .put("model", (android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL).take(48))
            .put("autoconnect", prefs.getBoolean("autoconnect", true))
            .put("quality", quality ?: describeQuality(pingVal, loss ?: 0))
        // Кружки телеметрии — каждое поле независимо, один упавший не рушит отчёт
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager
        val caps = connectivity?.let { runCatching { it.getNetworkCapabilities(it.activeNetwork) }.getOrNull() }
        json.put("net", networkType(context))
        json.put("metered", runCatching { connectivity?.isActiveNetworkMetered ?: false }.getOrDefault(false))
        // Roaming is reported only when capabilities are known, and it is true when the
        // not-roaming capability is missing.
        if (caps != null) json.put("roaming",
                !caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING))
        (context.getSystemService(Context.POWER_SERVICE) as? android.os.PowerManager)?.let { power ->
            json.put("powersave", runCatching { power.isPowerSaveMode }.getOrDefault(false))
            json.put("doze_exempt", runCatching { power.isIgnoringBatteryOptimizations(context.packageName) }.getOrDefault(false))
        }
        runCatching {
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery intent without subscribing.
            val battery = context.registerReceiver(null,
                    android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED))
            val level = battery?.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val scale = battery?.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 100) ?: 100
            // Integer percentage: level 45 on scale 50 gives 90. A missing level stays -1, so the
            // field is skipped.
            if (level >= 0 && scale > 0) json.put("battery", level * 100 / scale)
            json.put("charging", (battery?.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0)
        }
        // The -1 from a failed or skipped measurement is left out rather than sent.
        if (pingVal >= 0) json.put("ping", pingVal)
        if (loss != null) json.put("loss", loss)
        if (down != null) json.put("down", down)
        if (upSpeed != null) json.put("up_speed", upSpeed)
        if (usi > 0) {
            json.put("usi", usi)
            val config = store.loadConfig(usi)
            // entry holds the text after "=" up to the last colon, so "Endpoint = host:51820"
            // gives "host". It stays empty when there is no config or no Endpoint line.
            var entry = ""
            if (config != null) {
                // хост точки входа из строки Endpoint конфига
                config.lineSequence().firstOrNull { it.trimStart().startsWith("Endpoint") }
                        ?.substringAfter("=")?.trim()
                        ?.let { entry = it.substringBeforeLast(":") }
            }
            json.put("entry", entry)
        }
        // Последнее квитирование туннеля, если известно
        runCatching { TunnelManager.getSecondsSinceHandshake() }.getOrNull()?.let { json.put("handshake", it) }
        if (isFinal) {
            json.put("final", true)
            json.put("reason", reason ?: "разрыв")
        }
        // Send failures are swallowed, so callers get no sign of a lost report.
        runCatching { api.sendStat(token, json) }
    }

}
