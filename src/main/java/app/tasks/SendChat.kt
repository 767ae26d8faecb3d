package app.tasks

import android.widget.EditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.ChatActivity
import ru.taltara.app.ChatMessage

internal suspend fun ChatActivity.sendChat(label: String, input: EditText, text: String) {
    when (val r = withContext(Dispatchers.IO) { api.sendChat(label, this@sendChat, input, text) }) {
        is OkResult<*> -> loadChat()
        is FailResult -> { renderMessages(listOf(ChatMessage("system", r.message, 0)), false); ChatActivity.showPhoneDialog(this, label) }
    }
}

private suspend fun ApiClient.sendChat(token: String, activity: ChatActivity, input: EditText, device: String): ApiResult = runBody(SubmitPhoneCoroutine(activity, token, input, device, null))
