package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity

suspend fun MainActivity.disconnectPhone(token: String) {
    // The local session is cleared and the screen reset whatever the server says; a failed unlink
    // only informs and logs.
    withContext(Dispatchers.IO) { clearSession(this@disconnectPhone, store.api) }
    val result = withContext(Dispatchers.IO) { unlink(store.api, token) }
    ui.codeField.setText("")
    showEmptyState()
    if (result is FailResult) {
        showMsg("Телефон отключён. Сервер отвяжет его позже — нет связи")
        logEvent("unlink_server_failed", detail = result.message)
    }
}
