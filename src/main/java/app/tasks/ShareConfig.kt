/*
 * Exports a service configuration on the IO dispatcher, writes it to a cache file and offers it
 * through a share chooser. On failure it shows a translated error instead.
 */
package app.tasks

import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Service

suspend fun MainActivity.shareConfigCoroutine(token: String, code: String, service: Service) {
    suspend fun ApiClient.exportConfig(token: String, code: String): ApiResult = runBody(ExportConfigJob(null, token, code, this@shareConfigCoroutine, service))
    when (val result = withContext(Dispatchers.IO) { api.exportConfig(token, code) }) {
        is OkResult<*> -> {
            val config = result.value as String
            setLoading(false)
            val dir = File(cacheDir, "configs").apply { mkdirs() }
            // There is one file per service usi, so a repeat export overwrites the previous file.
            val file = File(dir, "kvpn-${service.usi}.conf")
            file.outputStream().use { it.write(config.toByteArray()) }
            // The read grant on the intent lets the receiving app open this content URI.
            val uri = FileProvider.getUriForFile(this, "$packageName.files", file)
            val share = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_STREAM, uri); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            // When no app can handle the share, a hint is shown instead of starting the chooser.
            if (share.resolveActivity(packageManager) != null) startActivity(Intent.createChooser(share, "Отправить конфигурацию"))
            else showSnackbar("Отправить файл с этого устройства некуда. Возьмите конфигурацию в боте с телефона — код уже подошёл.")
        }
        is FailResult -> { setLoading(false); showSnackbar(ErrorMessages.translateError(result.message)) }
    }
}
