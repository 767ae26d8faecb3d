/*
 * Links this device by code, running the job on the IO dispatcher with a manufacturer-plus-model
 * label. On success the returned token is saved before the main content and account refresh; on
 * failure loading stops, a translated message is shown and the raw one is logged.
 */
package app.tasks

import android.os.Build
import androidx.core.content.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity

private suspend fun linkDeviceJob(activity: MainActivity, code: String, device: String): ApiResult = runBody(LinkDeviceJob(activity, code, device, null))

suspend fun linkDeviceTask(
    activity: MainActivity,
    code: String,
) {
    val device = Build.MANUFACTURER + " " + Build.MODEL
    when (val result = withContext(Dispatchers.IO) { linkDeviceJob(activity, code, device) }) {
        is OkResult<*> -> {
            val token = result.value as String?
            activity.store.prefs.edit {
                // A null value removes the stored token instead of writing null.
                if (token == null) remove("token") else putString("token", token)
            }
            activity.setLoading(false)
            activity.showMainContent()
            activity.refreshAccount()
            activity.logEvent("link_ok")
        }
        is FailResult -> {
            activity.setLoading(false)
            activity.showSnackbar(ErrorMessages.translateError(result.message))
            activity.logEvent("link_failed", detail = result.message, isError = true)
        }
    }
}
