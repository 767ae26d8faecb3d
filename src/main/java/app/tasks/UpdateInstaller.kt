/*
 * Downloads and installs an update. An already downloaded file for this release is reused through
 * startUpdate. Otherwise the VPN is stopped and the file is downloaded on IO with one retry. Its
 * signature status and a rejection reason are then checked before it is handed to the installer.
 * Download and installer failures log an event and offer the browser fallback dialog. When install
 * permission is missing, the file is kept in downloadedFile so a later startUpdate reuses it
 * instead of downloading again.
 */
package app.tasks

import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.Update
import java.io.File

internal suspend fun downloadAndInstall(updater: UpdateManager, update: Update) {
        // Файл этой версии уже скачан — не запускаем новое скачивание,
        // а повторяем установку тем же файлом.
        val existing = withContext(Dispatchers.IO) { findDownloadedUpdate(updater, update) }
        if (existing != null) {
            updater.ui.setLoading(false)
            // Storing the file before calling startUpdate makes it take its reuse branch instead
            // of launching this download again. startUpdate clears the field.
            updater.downloadedFile = existing
            updater.startUpdate(update)
            return
        }
        UpdateManager.disableVpn(updater)
        updater.ui.showMessage("Скачиваю обновление…")
        // Загрузка — в фоне; при обрыве связи делается одна повторная попытка.
        val apk = withContext(Dispatchers.IO) { downloadUpdate(updater, update.url) }
            ?: run {
                updater.ui.showMessage("Связь оборвалась, пробую ещё раз…")
                withContext(Dispatchers.IO) { downloadUpdate(updater, update.url) }
            }
        // Loading is turned off once both download attempts are over, whether or not a file came
        // back.
        updater.ui.setLoading(false)
        if (apk == null) {
            updater.ui.showMessage("Не удалось скачать обновление")
            updater.ui.logEvent("update_download_failed", update.url, true)
            UpdateManager.showBrowserFallbackDialog(updater, update.url)
            return
        }
        updater.ui.showProgress("Проверяю файл…")
        // Сначала статус подписи файла, затем причина отказа (null — файл подходит).
        val signature = withContext(Dispatchers.IO) { checkSignature(updater, apk) }
        // The rejection reason takes the signature status as input, so it must run after
        // checkSignature. A null reason means the file is accepted.
        val reject = withContext(Dispatchers.IO) { rejectionReason(update, signature, apk) }
        if (signature == SignatureStatus.NEIZVESTNA) {
            // Подпись не удалось определить — отмечаем устройство в логе.
            updater.ui.logEvent("update_signature_unknown", Build.MANUFACTURER + " " + Build.MODEL, false)
        }
        if (reject != null) {
            apk.delete()
            updater.ui.showMessage("Обновление отклонено: $reject")
            updater.ui.logEvent("update_rejected", reject, true)
            return
        }
        updater.ui.showProgress("Запускаю установку…")
        when (ApkUpdater.install(updater.activity, apk)) {
            InstallResult.STARTED -> updater.ui.showProgress("Подтвердите установку")
            InstallResult.FAILED -> {
                updater.ui.showMessage("Установщик не открылся")
                updater.ui.logEvent("update_install_failed", apk.length().toString(), true)
                UpdateManager.showBrowserFallbackDialog(updater, update.url)
            }
            InstallResult.NEED_PERMISSION -> {
                // Keeping the file lets the next startUpdate go straight to promptUpdateInstall
                // with it, without a new download.
                updater.downloadedFile = apk
                updater.ui.showMessage("Разрешите установку из этого приложения и вернитесь — файл уже скачан")
                CloseChatOrOpenSourcesListener(updater, 1).onClick(null, 0)
            }
        }
    }

private suspend fun findDownloadedUpdate(updater: UpdateManager, update: Update): File? = runBody(ApkHashVerifier(updater, update, null))
private suspend fun downloadUpdate(updater: UpdateManager, url: String): File? = runBody(DownloadApkTask(updater, url, null))
private suspend fun checkSignature(updater: UpdateManager, file: File): SignatureStatus = runBody(SignatureStatusCheck(updater, file, null))
private suspend fun rejectionReason(update: Update, status: SignatureStatus, file: File): String? = runBody(FileSignatureCheck(update, status, file, null))
