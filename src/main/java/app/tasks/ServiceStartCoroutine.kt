package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Service

private suspend fun MainActivity.setTunnelStateCoroutine(token: String, s: Service, resume: Boolean): ApiResult = runBody(SetTunnelStateCoroutine(null, token, this, s, resume))

suspend fun serviceStartCoroutine(config: String, activity: MainActivity, service: Service, byUser: Boolean) {
    // Подготовка выполняется только при запуске не по действию пользователя; ошибки игнорируются
    if (!byUser) {
        // A paused service's tunnel is not wanted back.
        VpnManager.dropConnectRequest(activity.store)
        if (TunnelManager.isUp()) runCatching { TunnelManager.instance.stop(activity) }
    }
    // This runs on IO for both byUser values. Each result branch clears loading, and only
    // OkResult refreshes the account.
    val fsVal = withContext(Dispatchers.IO) { activity.setTunnelStateCoroutine(config, service, byUser) }
        when(fsVal){
            is OkResult<*> -> {
                activity.setLoading(false)
                activity.refreshAccount()
            }
            is FailResult -> {
                activity.setLoading(false)
                activity.showSnackbar(ErrorMessages.translateError(fsVal.message))
            }
        }
}
