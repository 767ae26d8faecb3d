/*
 * Runs the server-choosing job for a service on the IO dispatcher and suspends until it finishes;
 * the returned value is discarded and nothing is shown here.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Service

private suspend fun chooseServerCoroutine(token: String, activity: MainActivity, service: Service): Any? = runBody(ChooseServerCoroutine(null, token, activity, service))

suspend fun connectServiceTask(token: String, activity: MainActivity, service: Service) {
    withContext(Dispatchers.IO) { chooseServerCoroutine(token, activity, service) }
}
