package app.tasks

import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import diagnostics.reportDiagnostics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import ru.taltara.app.MainActivity

private suspend fun MainActivity.loadAccount(key: String) {
    when (val r = withContext(Dispatchers.IO) { api.fetchAccount(this@loadAccount, key) }) {
        is Result.Success -> {
            val acc = r.value
            account = acc; setLoading(false); showAccount(acc)
            api.lastAccountSnapshot?.let { store.securePrefs.edit { putString("account_snapshot", it) } }
            TunnelManager.applyAccount(this@loadAccount, acc, store)
            val t = store.token()
            if (t != null && (payUrl == null || System.currentTimeMillis() - payUrlTime >= 900000)) {
                lifecycleScope.launch { loadPayUrl(t) }
            }
        }
        is Result.Fail -> {
            setLoading(false)
            // Устройство отвязано на сервере: сбрасываем локальные данные и туннель
            if (r.revoked && (store.prefs.getBoolean("want_connected", false) || KvpnLauncher.isTelevision())) {
                store.clearCredentials()
                TunnelManager.connectRequested = false
                TunnelManager.activeConfig = null
                lifecycleScope.launch(Dispatchers.IO) { TunnelManager.stop(this@loadAccount) }
                logEvent("device_revoked_local")
                showSnackbar("Это устройство отвязано. Попросите новый код в боте")
            }
            val cached = store.securePrefs.getString("account_snapshot", null)?.let { runCatching { api.parseAccount(JSONObject(it)) }.getOrNull() }?.takeIf { it.uid > 0 }
            if (cached != null && !r.revoked) {
                account = cached; showAccount(cached)
                ui.tvConnectionStatus.text = "Данные не обновились — показываю последнее известное"
                showSnackbar("Нет связи с сервером. Можно подключиться — данные обновятся потом")
            }
            else if (r.message.contains("Нет связи")) trackEventThrottled("не получили данные")
            else showSnackbar(ErrorMessages.translateError(r.message))
            logEvent("account_failed", message = r.message, isError = !r.message.contains("Нет связи"))
            if (r.message.contains("Нет связи")) reportDiagnostics(applicationContext, "не получили данные: ${r.message}")
        }
    }
}
