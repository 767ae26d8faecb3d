/*
 * Disconnects the phone. It clears the local session, asks the server to unlink the token, then
 * resets the input and shows the empty state whatever the server replied.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity

private suspend fun clearSession(activity: MainActivity): Any? = runBody(ClearSessionJob(activity, null))
private suspend fun unlink(activity: MainActivity, token: String): ApiResult = runBody(UnlinkJob(activity, token, null))

suspend fun MainActivity.disconnectPhone(token: String) {
    withContext(Dispatchers.IO) { clearSession(this@disconnectPhone) }
    val result = withContext(Dispatchers.IO) { unlink(this@disconnectPhone, token) }
    ui.input.setText("")
    showEmptyState()
    // Local cleanup has already happened, so a server failure only warns the user and logs the
    // message.
    if (result is FailResult) {
        showSnackbar("Телефон отключён. Сервер отвяжет его позже — нет связи")
        logEvent("unlink_server_failed", detail = result.message)
    }
}
