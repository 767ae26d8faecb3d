package app.tasks

import android.widget.EditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.ChatActivity
import ru.taltara.app.ChatMessage

private suspend fun ChatActivity.sendChat(label: String, input: EditText, text: String) {
    when (val r = withContext(Dispatchers.IO) { api.sendChat(label, this@sendChat, input, text) }) {
        is Result.Success -> loadChat()
        is Result.Fail -> { renderMessages(listOf(ChatMessage("system", r.message, 0)), false); showPhoneDialog(label) }
    }
}
