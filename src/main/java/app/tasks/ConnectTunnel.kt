package app.tasks

import android.app.AlertDialog
import android.net.VpnService
import android.os.Build
import app.diagnostics.VpnHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Service

// The Java bodies return the failure's Throwable, or their value on success.
private fun asResult(outcome: Any?): Result<Unit> = if (outcome is Throwable) Result.failure(outcome) else Result.success(Unit)
private suspend fun MainActivity.reconnectCoroutine(config: String) = asResult(runBody(ReconnectCoroutine(this, config, null)))
private suspend fun MainActivity.connectCoroutine(config: String) = asResult(runBody(ConnectCoroutine(this, config, null)))
private suspend fun MainActivity.registerConfigKeyCoroutine(config: String, svc: Service) = asResult(runBody(RegisterConfigKeyCoroutine(null, config, this, svc)))

/** Поднятие туннеля и разбор ошибок подключения. */
suspend fun connectTunnel(a: MainActivity, config: String) {
    val activeService: Service?
    activeService = a.pickActiveService()
    var ownKeyConfig = config
    // Without an active service the config is used as given, and no rollback can happen.
    if (activeService != null) ownKeyConfig = MainActivity.ensureOwnWireguardKey(config, a, activeService)
    // The rollback check uses identity (!==), so it fires only when ensureOwnWireguardKey returned
    // a different String instance.
    var result = withContext(Dispatchers.IO) { a.reconnectCoroutine(ownKeyConfig) }
    // Конфиг с подменённым ключом не поднялся — откатываемся на исходный конфиг
    if (result.isFailure && activeService != null && ownKeyConfig !== config && config.contains("PrivateKey")) {
        a.logEvent("own_key_rollback", activeService.usi, result.exceptionOrNull()?.message ?: "", true)
        // Order: request a token for the original config, save that config for the service, then
        // connect. result is replaced, so the code below judges the retry.
        withContext(Dispatchers.IO) { a.registerConfigKeyCoroutine(config, activeService) }
        a.store.saveConfig(activeService.usi, config)
        result = withContext(Dispatchers.IO) { a.connectCoroutine(config) }
    }
    // This case returns early, so it skips the failure snackbar, the connect_failed event and
    // recordConnectFailure.
    val appException = result.exceptionOrNull() as? AppException
    if (appException != null) {
        // Ни одного из выбранных приложений нет на устройстве —
        // предлагаем пустить весь трафик или выбрать приложения заново
        a.setLoading(false)
        val dopDlya = if (a.isTelevision()) "этом телевизоре" else "этом устройстве"
        AlertDialog.Builder(a)
            .setTitle("Нечего пускать в туннель")
            .setMessage("Ни одного из выбранных приложений на $dopDlya нет. " +
                "Так бывает, когда список составляли на другом устройстве.\n\n" +
                "Можно пустить через VPN весь трафик — или выбрать приложения заново.")
            .setPositiveButton("Пустить весь трафик") { _, _ -> a.clearRuleAndReconnect(config) }
            .setNeutralButton("Выбрать приложения") { _, _ -> a.openAppsScreen() }
            .setNegativeButton("Отмена", null)
            .show()
        a.logEvent("tunnel_no_apps")
        return
    }
    a.setLoading(false)
    if (result.isSuccess) {
        a.showSnackbar("Подключено, проверяю связь…")
        VpnManager.config = config; VpnManager.appRule = a.appRule; VpnManager.connectRequested = true
        VpnHelpers.saveRule(a, a.appRule)
        a.store.statePrefs.edit().putBoolean("want_connected", true).apply()
        // VPN поднялся — снимаем пометку о провале именно по этому сервису
        val connectedService = a.pickActiveService()
        if (connectedService != null) a.store.prefs.edit().remove("fail_${connectedService.usi}").apply()
        a.logEvent("connect_ok", a.pickActiveService()?.usi)
    }
    result.exceptionOrNull()?.let { e ->
        a.showSnackbar("Не удалось подключиться: " + TunnelManager.describeError(e))
        // Диагностика: цепочка причин, начало стека, версия Android, разрешение VPN, правило приложений и размер конфига
        val diagnoz = buildString {
            append(TunnelManager.describeError(e))
            var cause: Throwable? = e.cause; var depth = 0
            // The depth cap stops after three causes, so even a cyclic cause chain ends.
            while (cause != null && depth < 3) { append(" ← "); append(cause.javaClass.simpleName); append(cause.message?.let { ": $it" } ?: ""); cause = cause.cause; depth++ }
            e.stackTrace.take(6).forEach { append("\n  "); append(it.toString()) }
            append("\nAndroid ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
            // VpnService.prepare returns null when VPN permission is already granted.
            append("\nразрешение VPN: ${if (VpnService.prepare(a) == null) "выдано" else "НЕ выдано"}")
            append("\nправило приложений: ${a.appRule?.mode ?: "нет"} (${a.appRule?.packages?.size ?: 0})")
            // The line count is the newline count plus one, so "a\nb\n" counts 3.
            append("\nконфигурация: ${config.length} символов, строк ${config.count { it == '\n' } + 1}")
        }
        a.logEvent("connect_failed", a.pickActiveService()?.usi, diagnoz, true)
        // помечаем сбой подключения для активного сервиса
        val failedService = a.pickActiveService(); if (failedService != null) a.recordConnectFailure(failedService)
    }
}
