/*
 * Runs the chat activity's loadChat on the IO dispatcher and suspends until it returns.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.ChatActivity

suspend fun loadChatInBackground(activity: ChatActivity) {
    withContext(Dispatchers.IO) { activity.loadChat() }
}
