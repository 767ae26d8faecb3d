/*
 * Requests a code through runBody on the IO dispatcher and reports the result in a snackbar: a
 * fixed notice on success, or the failure message as returned.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Service

private suspend fun exportRequestJob(token: String, activity: MainActivity, service: Service): ApiResult = runBody(ExportRequestJob(null, token, activity, service))

suspend fun codeSendTask(token: String, activity: MainActivity, service: Service) {
    val result = withContext(Dispatchers.IO) { exportRequestJob(token, activity, service) }
    // This when has no else branch, so OkResult and FailResult must be the only kinds of
    // ApiResult.
    val text = when (result) {
        is OkResult<*> -> "Код отправлен администратору — спросите его в поддержке"
        is FailResult -> result.message
    }
    activity.showSnackbar(text)
}
