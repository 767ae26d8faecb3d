/*
 * Reuses an already downloaded update when one verifies, and otherwise starts a background
 * predownload only on an unmetered network. The launched job is stored in pendingJob and later
 * cleared by predownloadVerifier.
 */
package app.tasks

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.taltara.app.Update
import java.io.File

suspend fun startUpdateDownload(updater: UpdateManager, version: Update) {
    val verified = withContext(Dispatchers.IO) { findDownloadedUpdate(updater, version) }
    // Cleared before any new launch, so pendingJob only ever holds the job started below.
    updater.pendingJob = null
    if (verified != null) {
        updater.downloadedFile = verified
        return
    }
    // A file already recorded elsewhere is kept, and nothing is downloaded.
    if (updater.downloadedFile != null) return
    val activity = updater.activity
    val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    // A missing ConnectivityManager gives null here, which, like a metered network, skips the
    // download.
    if (connectivity?.isActiveNetworkMetered == false) {
        updater.pendingJob = activity.lifecycleScope.launch { predownloadVerifier(updater, version) }
    }
}

private suspend fun findDownloadedUpdate(updater: UpdateManager, version: Update): File? = runBody(VerifyUpdateHashTask(updater, version, null))
