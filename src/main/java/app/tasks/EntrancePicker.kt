/*
 * Measures the current latency, asks for a different entrance for the account, applies its config,
 * measures again, and goes back to the previous server if latency got worse. Each network or
 * tunnel step runs on Dispatchers.IO through the private wrappers above, which all pass null as
 * the last argument to runBody. The snackbars, the loading state and the account refresh run in
 * the caller's context. The old server id must be read before switching, because it is the only
 * way back. Every exit path clears the loading state.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity

private suspend fun medianPingTask(activity: MainActivity): Int = runBody(MedianPingTask(activity, null))
private suspend fun medianPingJob(activity: MainActivity): Int = runBody(MedianPingJob(activity, null))
private suspend fun serverIdFetcher(usi: Int, token: String, activity: MainActivity): Int = runBody(ServerIdFetcher(usi, null, token, activity))
private suspend fun switchEntranceJob(usi: Int, token: String, activity: MainActivity): ApiResult = runBody(SwitchEntranceJob(usi, null, token, activity))
private suspend fun applyRuleTask(activity: MainActivity, config: String): Boolean = runBody(ApplyRuleTask(activity, config, null))
private suspend fun switchServerTask(activity: MainActivity, token: String, usi: Int, serverId: Int): ApiResult = runBody(SwitchServerTask(activity, token, usi, serverId, null))

suspend fun entrancePicker(usi: Int, token: String, activity: MainActivity) = activity.run {
    val beforeMs = withContext(Dispatchers.IO) { medianPingTask(activity) }
    // A negative median means no latency was measured, so there is nothing to compare against and
    // no entrance is requested.
    if (beforeMs < 0) {
        setLoading(false)
        showSnackbar("Сначала подключитесь — мерить нечего")
        return@run
    }
    // This is read before the switch so the revert below can target the previous server. A value
    // of 0 or less disables the revert.
    val oldServerId = withContext(Dispatchers.IO) { serverIdFetcher(usi, token, activity) }
    showSnackbar("Отклик сейчас $beforeMs мс, пробую другой вход…")
    val newCfg = withContext(Dispatchers.IO) { switchEntranceJob(usi, token, activity) }
    // On failure only the loading state is cleared; the account is not refreshed.
    if (newCfg !is OkResult<*>) {
        setLoading(false)
        return@run showSnackbar(ErrorMessages.translateError((newCfg as FailResult).message))
    }
    // The config is saved before it is applied, so it stays stored even if the tunnel fails to
    // come up.
    store.saveConfig(usi, newCfg.value as String)
    if (!withContext(Dispatchers.IO) { applyRuleTask(activity, newCfg.value as String) }) {
        setLoading(false)
        return@run showSnackbar("Новый вход выдан, но туннель не поднялся — нажмите «Подключить»")
    }
    val afterMs = withContext(Dispatchers.IO) { medianPingJob(activity) }
    logEvent("podbor_vhoda", usi)
    // No reply or more than 5/4 of the old latency counts as a regression
    if (afterMs !in 0..(beforeMs * 5 / 4) && oldServerId > 0) {
        showSnackbar("Стало хуже — возвращаю прежний вход…")
        val oldConfig = withContext(Dispatchers.IO) { switchServerTask(activity, token, usi, oldServerId) }
        if (oldConfig !is OkResult<*>) {
            setLoading(false)
            refreshAccount()
            return@run showSnackbar("Вернуть прежний вход не вышло — остались на новом")
        }
        store.saveConfig(usi, oldConfig.value as String)
        val oldTunnelUp = withContext(Dispatchers.IO) { applyRuleTask(activity, oldConfig.value as String) }
        setLoading(false)
        refreshAccount()
        if (!oldTunnelUp) return@run showSnackbar("Прежний вход возвращён, но туннель не поднялся — нажмите «Подключить»")
        // A negative afterMs here means the new entrance never answered, which is reported instead
        // of a number.
        return@run showSnackbar("Вернул прежний вход: было $beforeMs мс, на новом ${if (afterMs < 0) "связь не отвечала" else "$afterMs мс"}")
    }
    setLoading(false)
    refreshAccount()
    // Equal latency takes the second message, which keeps the new entrance.
    showSnackbar(if (afterMs < beforeMs) "Готово: было $beforeMs мс, стало $afterMs мс" else "Оставил новый вход: было $beforeMs мс, стало $afterMs мс")
}
