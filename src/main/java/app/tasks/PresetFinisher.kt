/*
 * Saves the chosen mode and packages as an app rule on the IO dispatcher, then finishes with
 * RESULT_OK; the save's result is not checked.
 */
package app.tasks

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.AppsActivity

suspend fun AppsActivity.finishPreset(token: String, mode: String, packages: List<String>) {
    withContext(Dispatchers.IO) { saveAppRule(this@finishPreset, token, mode, packages) }
    setResult(Activity.RESULT_OK, Intent())
    finish()
}

private suspend fun saveAppRule(activity: AppsActivity, token: String, mode: String, packages: List<String>): Any? = runBody(AppRuleSaveJob(activity, token, mode, packages, null))
