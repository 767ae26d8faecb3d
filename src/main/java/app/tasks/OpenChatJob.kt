package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.ChatActivity

suspend fun ChatActivity.openChat(profile: String) {
    suspend fun ApiClient.getProfile(token: String): ApiResult = runBody(GetProfileCoroutine(this@openChat, token, null))
    // A failed lookup or non-string data reads as blank and opens the phone dialog.
    val active = (withContext(Dispatchers.IO) { api.getProfile(profile) } as? OkResult<*>)?.value as String? ?: ""
    if (active.isBlank()) {
        ChatActivity.showPhoneDialog(this, profile)
    } else {
        loadChat()
    }
}
