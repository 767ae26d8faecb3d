/*
 * Switches routing to all traffic: it runs the rule body on the IO dispatcher only when a token is
 * stored, then resets the local rule, notifies the user and connects with the given config.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.AppRule
import ru.taltara.app.MainActivity

suspend fun MainActivity.setRuleCoroutine(config: String) {
    val storedToken = store.token
    if (storedToken != null) {
        withContext(Dispatchers.IO) { applyRuleSuspend(storedToken) }
    }
    // Local state changes even without a token, and the body's result is not checked.
    appRule = AppRule("all", emptyList(), false)
    showSnackbar("Теперь через VPN идёт весь трафик")
    connectService(config)
}

private suspend fun MainActivity.applyRuleSuspend(token: String): Any? = runBody(SetRuleCoroutine(this, token, null))
