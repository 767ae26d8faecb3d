/*
 * Fetches messages older than a given id on the IO dispatcher, appends them to olderMessages and
 * re-renders the current list.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.ChatActivity
import ru.taltara.app.ChatMessage

internal suspend fun ChatActivity.loadOlderMessages(token: String, beforeId: Long) {
  val older = withContext(Dispatchers.IO) { fetchMessagesBefore(token, beforeId) }
  loadingOlder = false
  // A null or empty page clears canLoadMore, but the view is still redrawn.
  if (older.isNullOrEmpty()) {
    canLoadMore = false
    renderMessages(currentMessages, true)
    return
  }

  olderMessages = olderMessages + older
  renderMessages(currentMessages, true)
}

private suspend fun ChatActivity.fetchMessagesBefore(token: String, id: Long): List<ChatMessage>? = runBody(LoadMessageCoroutine(this, token, id, null))
