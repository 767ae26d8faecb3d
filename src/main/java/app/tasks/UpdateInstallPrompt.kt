package app.tasks

import java.io.File

suspend fun promptUpdateInstall(updater: UpdateManager, file: File) {
    // The VPN is turned off before any install attempt, even one that then fails.
    updater.disableVpn()
    val ui = updater.ui
    when (ApkUpdater.install(updater.activity, file)) {
        InstallStart.Launched -> ui.showStatus("Подтвердите установку")
        InstallStart.NeedsPermission -> {
            // Kept so installation can resume once the permission is granted.
            updater.downloadedFile = file
            ui.showAction("Разрешите установку и вернитесь в приложение")
        }
        InstallStart.Failed -> ui.showAction("Не удалось запустить установку")
    }
}
