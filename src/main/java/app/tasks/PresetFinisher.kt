package app.tasks

import android.app.Activity
import android.content.Intent
import app.diagnostics.VpnHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.AppRule
import ru.taltara.app.AppsActivity

suspend fun AppsActivity.finishPreset(token: String, tag: String, sel: List<String>) {
    // The screen closes with RESULT_OK once the call returns; a saved rule is kept here too, so that the
    // main screen's next connect takes it before its server sync has run.
    val saved = withContext(Dispatchers.IO) { saveAppRule(this@finishPreset, token, tag, sel) }
    if (saved is OkResult<*>) VpnHelpers.saveRule(this, saved.value as AppRule)
    setResult(Activity.RESULT_OK, Intent())
    finish()
}

private suspend fun saveAppRule(activity: AppsActivity, token: String, tag: String, sel: List<String>): Any? = runBody(AppRuleSaveJob(activity, token, tag, sel, null))
