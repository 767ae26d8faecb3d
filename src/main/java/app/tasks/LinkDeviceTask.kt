package app.tasks

import android.os.Build
import androidx.core.content.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity

private suspend fun linkDeviceJob(a: MainActivity, code: String, device: String): ApiResult = runBody(LinkDeviceJob(a, code, device, null))

suspend fun linkDeviceTask(
    activity: MainActivity,
    path: String,
) {
    // Device label, e.g. "Google Pixel 7", sent with the link request.
    val device = Build.MANUFACTURER + " " + Build.MODEL
    when (val r = withContext(Dispatchers.IO) { linkDeviceJob(activity, path, device) }) {
        is OkResult<*> -> {
            val token = r.value as String?
            activity.store.prefs.edit {
                // A null token removes any stored token rather than writing null.
                if (token == null) remove("token") else putString("token", token)
            }
            // Loading is cleared on both branches, so the spinner never stays after the request
            // ends.
            activity.setLoading(false)
            activity.showMainContent()
            activity.refreshAccount()
            activity.logEvent("link_ok")
        }
        is FailResult -> {
            activity.setLoading(false)
            activity.showSnackbar(ErrorMessages.translateError(r.message))
            activity.logEvent("link_failed", detail = r.message, isError = true)
        }
    }
}
