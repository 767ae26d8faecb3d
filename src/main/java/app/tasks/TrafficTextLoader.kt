package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Service

private suspend fun usageJob(token: String, activity: MainActivity, service: Service): ApiResult = runBody(UsageJob(null, token, activity, service))

suspend fun loadTrafficText(
    token: String,
    activity: MainActivity,
    service: Service,
) {
    val result = withContext(Dispatchers.IO) { usageJob(token, activity, service) }
    // Only success updates the text. A failure leaves the previous traffic value shown.
    if (result is OkResult<*>) {
        val text = "Трафик: " + result.value
        activity.ui.trafficText.text = text
    }
}
