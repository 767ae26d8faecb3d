/*
 * Loads the account for a token on the IO dispatcher and updates the screen from the result. On
 * success it saves a JSON snapshot, runs account notices and reloads the payment link when it is
 * missing or at least 15 minutes old. A revoked device that wanted a connection, or any revoked
 * television, has its session cleared and its tunnel stopped, and the empty state is shown. Other
 * failures fall back to the saved snapshot or report the error.
 */
package app.tasks

import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import app.diagnostics.VpnHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import ru.taltara.app.Account
import ru.taltara.app.MainActivity

private suspend fun ApiClient.fetchAccount(activity: MainActivity, token: String): ApiResult = runBody(ProfileFetchJob(activity, token, null))
private suspend fun MainActivity.loadPayUrl(token: String) = loadPayLink(token)
internal suspend fun MainActivity.syncRule(token: String): Any? = runBody(RuleSyncCoroutine(this, token, null))

suspend fun MainActivity.loadAccount(token: String) {
    when (val result = withContext(Dispatchers.IO) { api.fetchAccount(this@loadAccount, token) }) {
        is OkResult<*> -> {
            val acc = result.value as Account
            account = acc; setLoading(false); showAccount(acc)
            api.accountJson?.let { store.prefs.edit { putString("account_snapshot", it) } }
            VpnManager.INSTANCE.checkAccountNotices(this@loadAccount, acc, store)
            val storedToken = store.token
            // 900000 ms is 15 minutes: a link fetched 10 minutes ago is kept, and one fetched 16
            // minutes ago is reloaded.
            if (storedToken != null && (payUrl == null || System.currentTimeMillis() - payUrlTime >= 900000)) {
                // Launched separately, so loadAccount returns without waiting for the link.
                lifecycleScope.launch { loadPayUrl(storedToken) }
            }
        }
        is FailResult -> {
            setLoading(false)
            // Устройство отвязано на сервере: сбрасываем локальные данные и туннель
            if (result.revoked && (store.statePrefs.getBoolean("want_connected", false) || VpnHelpers.isTelevision(this@loadAccount))) {
                store.clearSession()
                VpnManager.connectRequested = false
                VpnManager.config = null
                lifecycleScope.launch(Dispatchers.IO) { TunnelManager.instance.stop(this@loadAccount) }
                logEvent("device_revoked_local")
                showSnackbar("Это устройство отвязано. Попросите новый код в боте")
                // Signed out: back to the link screen
                showEmptyState()
                return
            }
            // Bad JSON, or a uid of 0 or less, yields null, so only a usable cached account is
            // shown.
            val cached = store.prefs.getString("account_snapshot", null)?.let { runCatching { ApiClient.parseAccount(JSONObject(it)) }.getOrNull() }?.takeIf { it.uid > 0 }
            if (cached != null && !result.revoked) {
                account = cached; showAccount(cached)
                ui.tvConnectionStatus.text = "Данные не обновились — показываю последнее известное"
                showSnackbar("Нет связи с сервером. Можно подключиться — данные обновятся потом")
            }
            else if (result.message.contains("Нет связи")) logEvent("не получили данные")
            else showSnackbar(ErrorMessages.translateError(result.message))
            // Offline failures are logged as non-errors and also sent to diagnostics.
            logEvent("account_failed", detail = result.message, isError = !result.message.contains("Нет связи"))
            if (result.message.contains("Нет связи")) VpnHelpers.reportDiagnostics(applicationContext, "не получили данные: ${result.message}")
        }
    }
}
