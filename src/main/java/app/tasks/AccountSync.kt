package app.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.taltara.app.Account
import ru.taltara.app.MainActivity

/** Пока корутина активна, каждые 10с обновляем данные аккаунта. */
suspend fun MainActivity.accountSyncLoop(scope: CoroutineScope) {
    while (scope.isActive) {
        delay(10000)
        val t = store.token ?: continue
        val r = withContext(Dispatchers.IO) { api.getAccount(t) }
        if (r is OkResult<*>) { val acc = r.value as Account; account = acc; showAccount(acc) }
    }
}
