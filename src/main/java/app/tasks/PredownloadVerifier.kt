/*
 * Downloads an update file on Dispatchers.IO and checks it against the update's hash before
 * keeping it. A verified file becomes updater.downloadedFile; a failed one is deleted and logged
 * with the flag true. pendingJob is cleared on both the early and the normal exit, which marks the
 * background job as finished.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.Update
import java.io.File

suspend fun predownloadVerifier(updater: UpdateManager, version: Update) {
    val file = withContext(Dispatchers.IO) { downloadUpdate(updater, version) }
    // A null result means there is no file to verify, delete or log.
    if (file == null) {
        updater.pendingJob = null
        return
    }
    val ok = withContext(Dispatchers.IO) { verifyDownload(version, updater, file) }
    if (ok) {
        updater.downloadedFile = file
        updater.ui.logEvent("update_predownload", version.name, false)
    } else {
        file.delete()
        updater.ui.logEvent("update_predownload_bad", version.name, true)
    }
    updater.pendingJob = null
}

private suspend fun downloadUpdate(updater: UpdateManager, version: Update): File? = runBody(DownloadUpdateTask(updater, version, null))
private suspend fun verifyDownload(version: Update, updater: UpdateManager, file: File): Boolean = runBody(VerifyFileHashTask(version, updater, file, null))
