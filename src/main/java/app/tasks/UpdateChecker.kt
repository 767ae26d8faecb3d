package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Result
import ru.taltara.app.Update

// Проверка обновления: если на сервере версия новее, сразу ставим её.

internal suspend fun MainActivity.updateChecker() {
    when (val result = withContext(Dispatchers.IO) { service.appUpdate() }) {
        is Result.Success -> {
            val update: Update = result.value
            // 94 is this build's number. Only a strictly greater code installs, so an equal code
            // reports the latest version.
            if (update.code > 94) {
                showSnackbar("Есть версия ${update.name} — ставлю")
                installState.install(update)
            } else {
                showSnackbar("У вас последняя версия (1.93)")
            }
        }
        is Result.Fail -> showSnackbar(translateError(result.message) + ". Можно скачать с сайта: vpn-app.example/skachat")
    }
}
