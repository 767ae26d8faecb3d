/*
 * Runs a once-per-second loop while the tunnel is up. Each pass samples byte counters and a ping
 * to derive speed, loss percentage and quality. These are kept in the shared TrafficSampleState
 * and shown with session time and traffic totals. The state carries the previous sample between
 * passes, so one instance must persist for the whole loop. A streak of slow samples triggers a
 * one-time offer to switch server, and every 60th attempt reports stats.
 */
package app.tasks

import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity

private suspend fun samplePing(): Int = runBody(MeasurePingJob(null))
private suspend fun MainActivity.reportStats(latency: Int, st: TrafficSampleState): Any? = runBody(StatsReportJob(this, latency, st, null))

/**
 * Maps each check state to the label that prefixes the session time line.
 */
fun ProxyCheckState.describe(): String = when (this) {
    ProxyCheckState.NE_PODKLYUCHENO -> "Не подключено"
    ProxyCheckState.PROVERYAEM -> "Проверяю связь"
    ProxyCheckState.ZASHCHISHCHENO -> "Защищено"
    ProxyCheckState.BEZ_PROVERKI -> "Подключено, без проверки"
    ProxyCheckState.MIMO -> "Трафик идёт мимо VPN"
}

suspend fun MainActivity.updateTrafficStats(st: TrafficSampleState, scope: CoroutineScope) {
    while (scope.isActive && TunnelManager.isUp()) {
        val now = System.currentTimeMillis()
        val bytes = TunnelManager.getTransferStats()
        val latency = withContext(Dispatchers.IO) { samplePing() }
        // A negative latency counts as a lost ping; attempts counts every pass, including the
        // baseline pass.
        st.attempts++
        if (latency < 0) st.lossCount++
        var stats: ConnectionStats? = null
        // On the first pass lastSampleTime is 0, so that pass only records the baseline.
        if (bytes != null && st.lastSampleTime > 0) {
            // Rates are bytes per second over the real elapsed time: 2,000,000 more bytes over 2.0
            // s gives 1,000,000 B/s. A counter that went backwards clamps to zero.
            val elapsed = (now - st.lastSampleTime) / 1000.0
            var down = (bytes.first - st.downloadBytes) / elapsed
            if (down < 0) down = 0.0
            var up = (bytes.second - st.uploadBytes) / elapsed
            if (up < 0) up = 0.0
            // Integer percent of all attempts lost so far: 3 losses in 40 attempts gives 300 / 40
            // = 7.
            val loss = st.lossCount * 100 / maxOf(st.attempts, 1)
            val quality = st.qualityFunction(latency, loss)
            st.quality = quality
            st.lossPercent = loss
            // A sample is slow when latency exceeds 300 ms or loss exceeds 10%; any other sample
            // resets the streak.
            if (latency > 300 || loss > 10) st.slowSamples++ else st.slowSamples = 0
            var suggestInput = false
            // The suggestion fires once per state: at exactly 3 slow samples, then slowSuggested blocks
            // repeats.
            if (st.slowSamples == 3 && !st.slowSuggested) { st.slowSuggested = true; suggestInput = true }
            st.downSpeed = down.toLong()
            st.upSpeed = up.toLong()
            stats = ConnectionStats(down, up, loss, quality, suggestInput)
        }
        // The baseline is replaced only after the deltas are computed, so the next pass measures
        // from this sample.
        if (bytes != null) {
            st.downloadBytes = bytes.first
            st.uploadBytes = bytes.second
            st.lastSampleTime = now
        }
        val since = store.statePrefs.getLong("tunnel_since", 0)
        if (since > 0) {
            val sec = (System.currentTimeMillis() - since) / 1000
            val hh = sec / 3600
            val mm = sec % 3600 / 60
            val ss = sec % 60
            // Hours appear only when nonzero: 3725 s shows as 1:02:05, and 125 s as 02:05.
            val timeStr = if (hh > 0) "%d:%02d:%02d".format(hh, mm, ss) else "%02d:%02d".format(mm, ss)
            ui.sessionTimeText.text = "${connectionState.describe()} · $timeStr"
        }
        if (stats != null && bytes != null) {
            if (stats.suggestInput) {
                pickActiveService()?.let { service ->
                    store.token?.let { token ->
                        Snackbar.make(ui.mainLayout, "Связь медленная — подобрать другой вход?", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Подобрать") { performServerSwitch(service, token) }
                            .show()
                    }
                }
                logEvent("slow_link", pickActiveService()?.usi, "отклик ${latency} мс, потери ${stats.loss}%")
            }
            ui.speedText.text = "↓ ${formatSpeed(stats.down)}  ↑ ${formatSpeed(stats.up)}" +
                (if (latency >= 0) "  ·  отклик $latency мс" else "  ·  отклика нет") +
                "  ·  качество: ${stats.quality}"
            val service = pickActiveService()
            val sessionTotals = "За сеанс: ↓ ${formatBytes(bytes.first)}  ↑ ${formatBytes(bytes.second)}"
            // All-time totals add this session's bytes to the service's stored counters, shown
            // only when those counters are nonzero.
            val overallTotals = if (service != null &&
                service.trafficRx + service.trafficTx > 0)
                "\nЗа всё время: ↓ ${formatBytes(service.trafficRx + bytes.first)}" +
                    "  ↑ ${formatBytes(service.trafficTx + bytes.second)}"
            else ""
            ui.totalsText.text = sessionTotals + overallTotals
        }
        // Fires every 60th attempt, roughly once a minute given the one-second delay plus ping
        // time.
        if (st.attempts % 60 == 0) withContext(Dispatchers.IO) { reportStats(latency, st) }
        delay(1000)
    }
}
