/*
 * Polls the chat every two seconds on the IO dispatcher while the scope is active, rendering each
 * successful message list and skipping other results.
 */
package app.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.taltara.app.ChatActivity
import kotlin.coroutines.Continuation

internal suspend fun ChatActivity.pollChat(scope: CoroutineScope) {
  while (scope.isActive) {
    when (val result = withContext(Dispatchers.IO) { fetchChat(null, null) }) {
      is OkResult<*> -> renderMessages(result.value as List<*>, false)
      else -> Unit
    }
    // delay is cancellable, so cancelling the scope also stops the loop here.
    delay(2000L)
  }
}

private suspend fun ChatActivity.fetchChat(text: String?, completion: Continuation<*>?): ApiResult = runBody(LoadChatCoroutine(this, text, completion))
