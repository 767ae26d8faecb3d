package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity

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
    if (newCfg !is ApiSuccess) {
        setLoading(false)
        return@run showSnackbar(translateError((newCfg as Failure).message))
    }
    // Saved before applying, so the new config stays stored even if the tunnel fails to come up.
    store.save(entranceId, newCfg.value)
    if (!withContext(Dispatchers.IO) { applyRuleTask(activity, newCfg.value) }) {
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
        if (back !is ApiSuccess) {
            setLoading(false)
            refreshAccount()
            return@run showSnackbar("Вернуть прежний вход не вышло — остались на новом")
        }
        store.save(entranceId, back.value)
        withContext(Dispatchers.IO) { applyRuleTask(activity, back.value) }
        setLoading(false)
        refreshAccount()
        return@run showSnackbar("Вернул прежний вход: было $beforeMs мс, на новом ${if (afterMs < 0) "связь не отвечала" else "$afterMs мс"}")
    }
    setLoading(false)
    refreshAccount()
    // A new entrance that is slower but within the limit is still kept.
    showSnackbar(if (afterMs < beforeMs) "Готово: было $beforeMs мс, стало $afterMs мс" else "Оставил новый вход: было $beforeMs мс, стало $afterMs мс")
}
