package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Service

private suspend fun exportRequestJob(token: String, a: MainActivity, s: Service): ApiResult = runBody(ExportRequestJob(null, token, a, s))

suspend fun codeSendTask(code: String, activity: MainActivity, service: Service) {
    // Success shows a fixed confirmation. Failure shows the message as returned, without
    // translateError.
    val result = withContext(Dispatchers.IO) { exportRequestJob(code, activity, service) }
    val text = when (result) {
        is OkResult<*> -> "Код отправлен администратору — спросите его в поддержке"
        is FailResult -> result.message
    }
    activity.showSnackbar(text)
}
