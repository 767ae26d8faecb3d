package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.ChatActivity

suspend fun ChatActivity.openChat(profile: String) {
    // A failed lookup or non-string data reads as blank and opens the phone dialog.
    val active = (withContext(Dispatchers.IO) { helper.getProfile(profile) } as? OkResult)?.data as String? ?: ""
    if (active.isBlank()) {
        showPhoneDialog(profile)
    } else {
        loadChat()
    }
}
