/*
 * Restores the app picker's selection. It first looks up a stored app rule off the main thread,
 * then either keeps the rule's packages as preselected or applies its mode and checks its packages
 * in the list. If preselected is still empty afterwards, a second background load fills it from
 * presets. A failure in either lookup is ignored and leaves the state unchanged.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.AppRule
import ru.taltara.app.AppsActivity

suspend fun AppsActivity.loadAppPresets(token: String) {
    when (val result = withContext(Dispatchers.IO) { appLookup(this@loadAppPresets, token) }) {
        is OkResult<*> -> {
            val rule = result.value as AppRule
            if (rule.preset) preselected = rule.packages
            if (!rule.preset) {
                // radio button ids are the mode index plus 100
                modeGroup.check(
                    100 + when (rule.mode) {
                        "include" -> 1
                        "exclude" -> 2
                        else -> 0
                    }
                )
                for (pkg in rule.packages) checkBoxes[pkg]?.isChecked = true
                updateCounter()
                rebuildList()
            } else applyMode()
        }
        is FailResult -> {}
    }
    // The non-preset path does not assign preselected here, so this fallback load can run after it
    // too.
    if (preselected.isEmpty()) {
        when (val result = withContext(Dispatchers.IO) { loadPresets(this@loadAppPresets) }) {
            is OkResult<*> -> preselected = result.value as List<*>
            is FailResult -> {}
        }
    }
}

private suspend fun appLookup(activity: AppsActivity, token: String): Any? = runBody(AppLookupJob(activity, token, null))

private suspend fun loadPresets(activity: AppsActivity): Any? = runBody(LoadPresetsJob(activity, null))
