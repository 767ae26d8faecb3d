/*
 * Sends a diagnostic report off the main thread and shows its returned support code in a snackbar.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity

private suspend fun MainActivity.sendDiagnosticReport(): String = runBody(DiagnosticReportCoroutine(this, null))

internal suspend fun MainActivity.sendProblemReport() {
  val reportId = withContext(Dispatchers.IO) { sendDiagnosticReport() }
  // A blank id gets a message saying the report was kept and will be sent later.
  val message = if (reportId.isBlank()) {
    "Сервер недоступен — отчёт сохранён и уйдёт сам, как только появится связь"
  } else {
    "Отчёт отправлен. Код для поддержки: $reportId"
  }
  showSnackbar(message)
}
