/*
 * Asks the server for the latest Update on the IO dispatcher and starts installing it at once when
 * its code is newer; a failure adds a download hint to the translated error.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Update

// Проверка обновления: если на сервере версия новее, сразу ставим её.

internal suspend fun MainActivity.updateChecker() {
    when (val result = withContext(Dispatchers.IO) { fetchUpdate() }) {
        is OkResult<*> -> {
            val update: Update = result.value as Update
            // 94 is the build code also shown in DebugInfoCopier's string, so code 95 installs
            // while 94 or lower reports the current version.
            if (update.code > 94) {
                showSnackbar("Есть версия ${update.name} — ставлю")
                installState.startUpdate(update)
            } else {
                showSnackbar("У вас последняя версия (1.93)")
            }
        }
        is FailResult -> showSnackbar(ErrorMessages.translateError(result.message) + ". Можно скачать с сайта: vpn-app.example/skachat")
    }
}

private suspend fun MainActivity.fetchUpdate(): ApiResult = runBody(CheckUpdateJob(this, null))
