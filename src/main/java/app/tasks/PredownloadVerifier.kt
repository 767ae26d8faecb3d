package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.Update

suspend fun predownloadVerifier(updater: UpdateManager, version: Update) {
    val file = withContext(Dispatchers.IO) { downloadUpdateTask(updater, version) }
    if (file == null) {
        updater.pendingJob = null
        return
    }
    // A file becomes downloadedFile only after its hash matches; a mismatched file is deleted.
    val ok = withContext(Dispatchers.IO) { verifyFileHashTask(version, updater, file) }
    if (ok) {
        updater.downloadedFile = file
        updater.ui.trackEvent("update_predownload", version.name, false)
    } else {
        file.delete()
        updater.ui.trackEvent("update_predownload_bad", version.name, true)
    }
    // Reached on both hash outcomes, so the job slot is free for another attempt.
    updater.pendingJob = null
}
