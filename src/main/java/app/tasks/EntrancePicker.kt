package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity

private suspend fun fetchActivityCountTask(a: MainActivity): Int = runBody(FetchActivityCountTask(a, null))
private suspend fun mainStateFetcher(a: MainActivity): Int = runBody(MainStateFetcher(a, null))
private suspend fun serverIdFetcher(usi: Int, token: String, a: MainActivity): Int = runBody(ServerIdFetcher(usi, null, token, a))
private suspend fun configFetchContinuation(usi: Int, token: String, a: MainActivity): ApiResult = runBody(ConfigFetchContinuation(usi, null, token, a))
private suspend fun applyRuleTask(a: MainActivity, config: String): Boolean = runBody(ApplyRuleTask(a, config, null))
private suspend fun proxyRequestTask(a: MainActivity, token: String, usi: Int, serverId: Int): ApiResult = runBody(ProxyRequestTask(a, token, usi, serverId, null))

suspend fun entrancePicker(entranceId: Int, loginId: String, activity: MainActivity) = activity.run {
    val beforeMs = withContext(Dispatchers.IO) { fetchActivityCountTask(activity) }
    // A negative latency means nothing could be measured, so no entrance is changed.
    if (beforeMs < 0) {
        setLoading(false)
        showSnackbar("Сначала подключитесь — мерить нечего")
        return@run
    }
    // Taken before switching; it is passed back to restore the old entrance, and 0 or less turns
    // rollback off.
    val backupMs = withContext(Dispatchers.IO) { serverIdFetcher(entranceId, loginId, activity) }
    showSnackbar("Отклик сейчас $beforeMs мс, пробую другой вход…")
    val newCfg = withContext(Dispatchers.IO) { configFetchContinuation(entranceId, loginId, activity) }
    if (newCfg !is OkResult<*>) {
        setLoading(false)
        return@run showSnackbar(ErrorMessages.translateError((newCfg as FailResult).message))
    }
    // Saved before applying, so the new config stays stored even if the tunnel fails to come up.
    store.saveConfig(entranceId, newCfg.value as String)
    if (!withContext(Dispatchers.IO) { applyRuleTask(activity, newCfg.value as String) }) {
        setLoading(false)
        return@run showSnackbar("Новый вход выдан, но туннель не поднялся — нажмите «Подключить»")
    }
    // A negative value means no reply on the new entrance.
    val afterMs = withContext(Dispatchers.IO) { mainStateFetcher(activity) }
    logEvent("podbor_vhoda", entranceId)
    // No reply or more than 5/4 of the old latency counts as a regression
    if (afterMs !in 0..(beforeMs * 5 / 4) && backupMs > 0) {
        showSnackbar("Стало хуже — возвращаю прежний вход…")
        val back = withContext(Dispatchers.IO) { proxyRequestTask(activity, loginId, entranceId, backupMs) }
        if (back !is OkResult<*>) {
            setLoading(false)
            refreshAccount()
            return@run showSnackbar("Вернуть прежний вход не вышло — остались на новом")
        }
        store.saveConfig(entranceId, back.value as String)
        val backUp = withContext(Dispatchers.IO) { applyRuleTask(activity, back.value as String) }
        setLoading(false)
        refreshAccount()
        if (!backUp) return@run showSnackbar("Прежний вход возвращён, но туннель не поднялся — нажмите «Подключить»")
        return@run showSnackbar("Вернул прежний вход: было $beforeMs мс, на новом ${if (afterMs < 0) "связь не отвечала" else "$afterMs мс"}")
    }
    setLoading(false)
    refreshAccount()
    // A new entrance that is slower but within the limit is still kept.
    showSnackbar(if (afterMs < beforeMs) "Готово: было $beforeMs мс, стало $afterMs мс" else "Оставил новый вход: было $beforeMs мс, стало $afterMs мс")
}
