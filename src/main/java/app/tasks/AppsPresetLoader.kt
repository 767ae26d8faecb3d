package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.AppsActivity

/**
 * A failed app lookup leaves the screen as it was; only the fallback below still runs.
 */
suspend fun AppsActivity.loadAppPresets(appName: String) {
    when (val p = withContext(Dispatchers.IO) { appLookup(store!!.api, appName) }) {
        is OkResult -> {
            // A preset only fills preselected and applies the mode; its packages are not ticked
            // here.
            if (p.value.preset) preselected = p.value.packages
            if (!p.value.preset) {
                // radio button ids are the mode index plus 100
                modes.check(
                    100 + when (p.value.mode) {
                        "include" -> 1
                        "exclude" -> 2
                        else -> 0
                    }
                )
                for (pkg in p.value.packages) checkBoxes[pkg]?.isChecked = true
                updateCounter()
                rebuildList()
            } else applyMode()
        }
        is FailResult -> {}
    }
    // Shared presets load only when the app lookup gave no packages, including a failed lookup.
    if (preselected.isEmpty()) {
        when (val p = withContext(Dispatchers.IO) { loadPresets(store!!.api) }) {
            is OkResult -> preselected = p.value
            is FailResult -> {}
        }
    }
}
