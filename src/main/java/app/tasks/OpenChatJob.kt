/*
 * Fetches the profile on the IO dispatcher, then shows the phone dialog when no phone value comes
 * back, or loads the chat otherwise.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.ChatActivity

suspend fun ChatActivity.openChat(token: String) {
    suspend fun ApiClient.getProfile(token: String): ApiResult = runBody(GetProfileCoroutine(this@openChat, token, null))
    // A failed result or a null value both become an empty string, so a failed fetch also leads to
    // the phone dialog.
    val phone = (withContext(Dispatchers.IO) { api.getProfile(token) } as? OkResult<*>)?.value as String? ?: ""
    if (phone.isBlank()) {
        ChatActivity.showPhoneDialog(this, token)
    } else {
        loadChat()
    }
}
