/*
 * Polls the account every 10 seconds while the scope is active; a failed fetch is ignored, and a
 * successful one replaces the stored account and redraws it.
 */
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
        // With no token, this round is skipped and the loop waits again.
        val token = store.token ?: continue
        val result = withContext(Dispatchers.IO) { api.getAccount(token) }
        if (result is OkResult<*>) { val acc = result.value as Account; account = acc; showAccount(acc) }
    }
}
