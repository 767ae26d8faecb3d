/*
 * Fetches the app rule and keeps the previous one if the fetch fails. It then passes whatever rule
 * is held to saveAppRule, and saves nothing if there is none.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.AppRule
import ru.taltara.app.MainActivity

internal suspend fun MainActivity.loadAppRule(token: String) {
    (withContext(Dispatchers.IO) { api.fetchAppRule(token) } as? OkResult<AppRule>)?.let { appRule = it.value }
    val rule = appRule ?: return
    withContext(Dispatchers.IO) { api.saveAppRule(token, rule) }
}
