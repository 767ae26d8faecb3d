package app.tasks

import android.widget.EditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.ChatActivity
import ru.taltara.app.ChatMessage

internal suspend fun ChatActivity.submitPhone(token: String, input: EditText, device: String) {
    when (val result = withContext(Dispatchers.IO) { api.submitPhone(token, this@submitPhone, input, device) }) {
        is OkResult<*> -> loadChat()
        is FailResult -> { renderMessages(listOf(ChatMessage("system", result.message, 0)), false); ChatActivity.showPhoneDialog(this, token) }
    }
}

private suspend fun ApiClient.submitPhone(token: String, activity: ChatActivity, input: EditText, device: String): ApiResult = runBody(SubmitPhoneCoroutine(activity, token, input, device, null))
