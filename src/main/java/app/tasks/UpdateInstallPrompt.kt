/*
 * Disables the VPN, hands the downloaded file to the installer, and shows a message for each of
 * the three outcomes.
 */
package app.tasks

import java.io.File

suspend fun promptUpdateInstall(updater: UpdateManager, file: File) {
    updater.disableVpn()
    val ui = updater.ui
    when (ApkUpdater.install(updater.activity, file)) {
        InstallResult.STARTED -> ui.showProgress("Подтвердите установку")
        InstallResult.NEED_PERMISSION -> {
            // The file is kept in downloadedFile so it is still available after the user grants
            // the permission.
            updater.downloadedFile = file
            ui.showAction("Разрешите установку и вернитесь в приложение")
            CloseChatOrOpenSourcesListener(updater, 1).onClick(null, 0)
        }
        InstallResult.FAILED -> ui.showAction("Не удалось запустить установку")
    }
}

/**
 * Forwards to the companion's disableVpn, so the call above reads as a member call.
 */
private suspend fun UpdateManager.disableVpn() = UpdateManager.disableVpn(this)
