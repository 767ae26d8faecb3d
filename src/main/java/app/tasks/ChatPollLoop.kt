package app.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.taltara.app.ChatActivity

internal suspend fun ChatActivity.ChatPollLoop(value: CoroutineScope) {
  // Ends once the given scope is cancelled.
  while (value.isActive) {
    // Non-success results are ignored; the next poll retries.
    when (val result = withContext(Dispatchers.IO) { LoadChatAction(null, null) }) {
      is ApiSuccess -> renderMessages(result.value, keepPendingState = false)
      else -> Unit
    }
    delay(2000L)
  }
}
