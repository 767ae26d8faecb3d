/*
 * Polls the server to link this device until a token arrives, the scope is cancelled, or thirty
 * minutes pass. Each round sends the manufacturer and model and shows any non-empty device code
 * returned. On receiving a token, it saves the token, cancels the pending link job and switches to
 * the main content.
 */
package app.tasks

import android.os.Build
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity

private suspend fun serverConnect(activity: MainActivity, device: String): PendingCode? = runBody(LinkPollJob(activity, device, null))

@Suppress("LongMethod", "LoopWithTooManyJumpStatements")
suspend fun MainActivity.waitForLink(scope: CoroutineScope) {
    val deadline = System.currentTimeMillis() + 1_800_000L
    var firstAttempt = true
    var interval = 5_000L
    while (scope.isActive && store.token == null && System.currentTimeMillis() < deadline) {
        // the first request goes out at once, later ones wait for the current interval
        if (!firstAttempt) delay(interval)
        firstAttempt = false
        // Interval grows by 5 s per round up to a 30 s cap, so the waits before rounds 2 onward
        // are 10, 15, 20, 25, 30, 30 s.
        if (interval < 30_000L) interval = minOf(interval + 5_000L, 30_000L)
        val device = Build.MANUFACTURER + " " + Build.MODEL
        val attempt = withContext(Dispatchers.IO) {
            serverConnect(this@waitForLink, device)
        }
        attempt?.code?.takeIf { it.isNotEmpty() }?.let {
            ui.codeText.text = "Код устройства: $it"
            ui.codeText.visibility = View.VISIBLE
        }
        val token = attempt?.token
        if (token != null) {
            store.prefs.edit().putString("token", token).apply()
            showSnackbar("Устройство подключено")
            pendingLink?.cancel()
            pendingLink = null
            showMainContent()
            refreshAccount()
            logEvent("link_ok_bez_koda")
            return
        }
    }
}
