package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity

private suspend fun MainActivity.loadAppRule(key: String) {
    (withContext(Dispatchers.IO) { api.fetchAppRule(key) } as? Result.Success)?.let { appRule = it.value }
    withContext(Dispatchers.IO) { api.saveAppRule(key, appRule) }
}
