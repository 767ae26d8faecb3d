package app.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs one of the Java coroutine bodies (a SuspendLambda over a scope) on the IO dispatcher and returns its result. */
@Suppress("UNCHECKED_CAST")
suspend fun <T> runBody(body: Any): T = withContext(Dispatchers.IO, body as suspend CoroutineScope.() -> T)
