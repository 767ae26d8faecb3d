package app.tasks

import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.Update
import java.io.File

internal suspend fun UpdateInstaller(ut: UpdateManager, rel: Update) {
        // Файл этой версии уже скачан — не запускаем новое скачивание,
        // а повторяем установку тем же файлом.
        val existing = withContext(Dispatchers.IO) { FindDownloadedUpdate(ut, rel) }
        // startUpdate sees downloadedFile set, clears it and goes to the install prompt, so this
        // function is not entered again.
        if (existing != null) {
            ut.ui.setLoading(false)
            ut.downloadedFile = existing
            ut.startUpdate(rel)
            return
        }
        // The tunnel is stopped before any download begins.
        UpdateManager.disableVpn(ut)
        ut.ui.showMessage("Скачиваю обновление…")
        // Загрузка — в фоне; при обрыве связи делается одна повторная попытка.
        val fResult = withContext(Dispatchers.IO) { CheckAppsAction(ut, rel.url) }
            ?: run {
                ut.ui.showMessage("Связь оборвалась, пробую ещё раз…")
                // A second null result falls through to the failure branch below.
                withContext(Dispatchers.IO) { CheckAppsAction(ut, rel.url) }
            }
        ut.ui.setLoading(false)
        if (fResult == null) {
            ut.ui.showMessage("Не удалось скачать обновление")
            ut.ui.logEvent("update_download_failed", rel.url, true)
            UpdateManager.showBrowserFallbackDialog(ut, rel.url)
            return
        }
        ut.ui.showProgress("Проверяю файл…")
        // Сначала статус подписи файла, затем причина отказа (null — файл подходит).
        val conflict = withContext(Dispatchers.IO) { InstalledAppsConflictCheck(ut, fResult) }
        // The rejection check takes the signature status; a null reason means the file is
        // accepted.
        val reject = withContext(Dispatchers.IO) { FileSignatureCheck(rel, conflict, fResult) }
        if (conflict == SignatureStatus.NEIZVESTNA) {
            // Подпись не удалось определить — отмечаем устройство в логе.
            ut.ui.logEvent("update_signature_unknown", Build.MANUFACTURER + " " + Build.MODEL, false)
        }
        if (reject != null) {
            // A rejected file is deleted rather than kept for a later attempt.
            fResult.delete()
            ut.ui.showMessage("Обновление отклонено: $reject")
            ut.ui.logEvent("update_rejected", reject, true)
            return
        }
        ut.ui.showProgress("Запускаю установку…")
        when (ApkUpdater.install(ut.activity, fResult)) {
            InstallResult.STARTED -> ut.ui.showProgress("Подтвердите установку")
            InstallResult.FAILED -> {
                ut.ui.showMessage("Установщик не открылся")
                ut.ui.logEvent("update_install_failed", fResult.length().toString(), true)
                UpdateManager.showBrowserFallbackDialog(ut, rel.url)
            }
            InstallResult.NEED_PERMISSION -> {
                // The file is kept so the next startUpdate opens the install prompt instead of
                // downloading again.
                ut.downloadedFile = fResult
                ut.ui.showMessage("Разрешите установку из этого приложения и вернитесь — файл уже скачан")
                DialogClickListener2(ut, 1).onClick(null, 0)
            }
        }
    }

private suspend fun FindDownloadedUpdate(ut: UpdateManager, rel: Update): File? = runBody(ApkHashVerifier(ut, rel, null))
private suspend fun CheckAppsAction(ut: UpdateManager, url: String): File? = runBody(CheckAppsAction(ut, url, null))
private suspend fun InstalledAppsConflictCheck(ut: UpdateManager, file: File): SignatureStatus = runBody(InstalledAppsConflictCheck(ut, file, null))
private suspend fun FileSignatureCheck(rel: Update, status: SignatureStatus, file: File): String? = runBody(FileSignatureCheck(rel, status, file, null))
