package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Service

private suspend fun usageJob(token: String, a: MainActivity, s: Service): ApiResult = runBody(UsageJob(null, token, a, s))

suspend fun chartLoadTask(
    token: String,
    activity: MainActivity,
    service: Service,
) {
    val r = withContext(Dispatchers.IO) { usageJob(token, activity, service) }
    // Only success updates the text. A failure leaves the previous traffic value shown.
    if (r is OkResult<*>) {
        val dsplus = "Трафик: " + r.value
        activity.ui.trafficText.text = dsplus
    }
}
