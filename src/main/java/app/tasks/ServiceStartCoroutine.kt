package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Service

suspend fun serviceStartCoroutine(config: String, activity: MainActivity, service: Service, byUser: Boolean) {
    // Подготовка выполняется только при запуске не по действию пользователя; ошибки игнорируются
    if (!byUser) {
        if (ErrorFormatter.shouldPrepare()) runCatching { ErrorFormatter.prepare(activity) }
    }
    // This runs on IO for both byUser values. Each result branch clears loading, and only
    // ApiSuccess refreshes the account.
    val fsVal = withContext(Dispatchers.IO) { activity.setTunnelStateCoroutine(config, service, byUser) }
        when(fsVal){
            is ApiSuccess -> {
                activity.setLoading(false)
                activity.refreshAccount()
            }
            is Failure -> {
                activity.setLoading(false)
                activity.showSnackbar(ErrorMessages.translateError(fsVal.message))
            }
        }
}
