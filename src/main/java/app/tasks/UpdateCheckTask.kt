/*
 * Checks for an app update on the IO dispatcher and returns silently unless the result is an
 * OkResult. The build's version code is compared with the update's minimum and latest codes to
 * pick a prompt mode: a blocking dialog when below the minimum, nothing when current, or a banner
 * plus background download otherwise. Preferences remember which update code was announced and
 * which minimum was logged, so the first-time dialog and the required-update event happen once per
 * value.
 */
package app.tasks

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Update

suspend fun updateCheckTask(activity: MainActivity) {
    val result = withContext(Dispatchers.IO) { checkUpdate(activity) } as? OkResult<*> ?: return
    val update = result.value as Update
    val versionCode = 94
    val code = update.code
    val min = update.min
    val noticedCode = activity.store.prefs.getInt("notice_update", 0)
    // Example with versionCode 94: min 90 and code 96 gives PREDLOZHIT_VPERVYE unless
    // notice_update already holds 96. Min 95 gives OBYAZATELNO. Code 94, or any code below 94 with
    // min no higher than code, gives NET.
    val mode = when {
        (versionCode in min..code) -> when {
            code > versionCode -> when {
                noticedCode == code -> PromptMode.PREDLOZHIT
                else -> PromptMode.PREDLOZHIT_VPERVYE
            }
            else -> PromptMode.NET
        }
        versionCode < min -> PromptMode.OBYAZATELNO
        else -> PromptMode.NET
    }
    if (mode == PromptMode.OBYAZATELNO) {
        if (activity.store.prefs.getInt("update_reported", 0) != update.min) {
            activity.store.prefs.edit { putInt("update_reported", update.min) }
            activity.logEvent(
                "update_required",
                detail = "есть $versionCode, нужно ${update.min}",
            )
        }
        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle("Нужно обновить приложение")
            .setMessage("Эта версия больше не поддерживается. Скачайте новую — услуги, привязка и настройки сохранятся.")
            .setPositiveButton("Обновить") { _, _ -> startUpdate(activity, update) }
            .setOnCancelListener { activity.finish() }
            .show()
        // Returning here means a required update never shows the banner or starts a download.
        return
    }
    if (mode == PromptMode.NET) {
        activity.update = null
        activity.ui.updateBanner.visibility = View.GONE
        return
    }
    activity.update = update
    activity.ui.updateBanner.visibility = View.VISIBLE
    activity.ui.updateBanner.text = "Обновить до " + update.name
    if (activity.isTelevision()) activity.ui.updateBanner.requestFocus()
    activity.getInstallState().also { state ->
        if (state.downloadedFile == null && state.pendingJob == null) {
            state.pendingJob = state.activity.lifecycleScope.launch {
                startUpdateDownload(state, update)
            }
        }
    }
    if (mode == PromptMode.PREDLOZHIT_VPERVYE) {
        // Storing the code first turns later checks for the same update into the quieter
        // PREDLOZHIT mode.
        activity.store.prefs.edit { putInt("notice_update", code) }
        VpnManager.showNotification(
            activity,
            103,
            "Вышла версия " + update.name,
            "Обновите приложение — старая сборка работает не полностью.",
            MainActivity::class.java,
        )
        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle("Вышла версия " + update.name)
            .setMessage("Обновите приложение — старая сборка работает не полностью. Настройки и привязка сохранятся.")
            .setPositiveButton("Обновить") { _, _ -> startUpdate(activity, update) }
            .setNegativeButton("Позже", null)
            .show()
    }
}

private suspend fun checkUpdate(activity: MainActivity): ApiResult = runBody(CheckUpdateJob(activity, null))
private fun MainActivity.getInstallState() = installState
private fun startUpdate(activity: MainActivity, update: Update) = UpdateClickListener(activity, update, 0).onClick(null, 0)
