package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Service

private suspend fun MainActivity.pauseServiceCoroutine(token: String, service: Service, resume: Boolean): ApiResult = runBody(PauseServiceCoroutine(null, token, this, service, resume))

suspend fun pauseOrResumeService(token: String, activity: MainActivity, service: Service, resume: Boolean) {
    // Подготовка выполняется только при паузе услуги; ошибки игнорируются
    if (!resume) {
        // A paused service's tunnel is not wanted back.
        VpnManager.dropConnectRequest(activity.store)
        if (TunnelManager.isUp()) runCatching { TunnelManager.instance.stop(activity) }
    }
    // This runs on IO for both resume values. Each result branch clears loading, and only
    // OkResult refreshes the account.
    val result = withContext(Dispatchers.IO) { activity.pauseServiceCoroutine(token, service, resume) }
        when(result){
            is OkResult<*> -> {
                activity.setLoading(false)
                activity.refreshAccount()
            }
            is FailResult -> {
                activity.setLoading(false)
                activity.showSnackbar(ErrorMessages.translateError(result.message))
            }
        }
}
