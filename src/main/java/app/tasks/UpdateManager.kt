/*
 * Holds the activity, settings store and UI used by the update flow, plus a downloaded file shared
 * with downloadAndInstall. startUpdate launches the install prompt when a stored file exists and
 * clears the field first. Otherwise it shows loading and launches the download path, both in the
 * activity's lifecycle scope. The companion helpers stop the tunnel before an update and offer a
 * browser download when in-app installation fails.
 */
package app.tasks

import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.settings.SettingsStore
import app.ui.UpdateUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Update
import java.io.File

class UpdateManager(
    @JvmField
    val activity: AppCompatActivity,
    val store: SettingsStore,
    val ui: UpdateUi,
) {
    /**
     * Set by downloadAndInstall when a matching file already exists or install permission is
     * missing, and read and cleared by startUpdate.
     */
    var downloadedFile: File? = null
    var pendingJob: Job? = null

    fun startUpdate(release: Update) {
        val existing = downloadedFile
        if (existing != null) {
            downloadedFile = null
            // The field is cleared before launching, so a second call without a new file takes the
            // download path.
            activity.lifecycleScope.launch { promptUpdateInstall(this@UpdateManager, existing) }
            return
        }
        // Loading is shown only on the download path; downloadAndInstall turns it off.
        ui.setLoading(true)
        activity.lifecycleScope.launch { downloadAndInstall(this@UpdateManager, release) }
    }

    companion object {
        /** Отключает туннель перед обновлением и отменяет задачу статуса. */
        @JvmStatic
        suspend fun disableVpn(updater: UpdateManager) {
            // When the tunnel is not up, nothing happens and no message is shown.
            if (!TunnelManager.isUp()) return
            updater.ui.showMessage("Отключаю VPN на время обновления…")
            withContext(Dispatchers.IO) { stopTunnel(updater) }
            // This requires ui.activity to be a MainActivity, since the cast throws otherwise.
            val activity = updater.ui.activity as MainActivity
            MainActivity.setConnectionState(activity, false)
            // The status job is cancelled and dropped only after the tunnel is stopped and the
            // connection state is set to disconnected.
            activity.statusJob?.cancel()
            activity.statusJob = null
        }

        /**
         * Предлагает скачать обновление браузером, когда установка
         * внутри приложения не удалась.
         */
        @JvmStatic
        fun showBrowserFallbackDialog(manager: UpdateManager, url: String) {
            AlertDialog.Builder(manager.activity)
                .setTitle("Не получилось обновить внутри приложения")
                .setMessage("Можно скачать обновление браузером и открыть файл из загрузок.")
                .setPositiveButton("Открыть браузер", DialogClickListener(manager, url, 1))
                .setNegativeButton("Отмена", null)
                .show()
        }
    }
}

/**
 * The result of runBody is returned as Any? and disableVpn ignores it.
 */
private suspend fun stopTunnel(updater: UpdateManager): Any? = runBody(StopTunnelAction(updater, null))
