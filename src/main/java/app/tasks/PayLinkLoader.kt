/*
 * Fetches a payment link on the IO dispatcher and, on success, stores the pair's first string as
 * payUrl, its second as telegramId, and the current time as payUrlTime. A FailResult leaves all
 * three unchanged.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity

private suspend fun MainActivity.pay(amount: Int, token: String): ApiResult = runBody(PaymentLinkCoroutine(amount, null, token, this))

// Загрузка ссылки на оплату; сумма берётся из nextAmount.

internal suspend fun MainActivity.loadPayLink(token: String) {
    // Without an account or nextAmount the amount sent is 0.
    val amount = account?.nextAmount?.toInt() ?: 0
    val result = withContext(Dispatchers.IO) {
        pay(amount, token)
    }
    when (result) {
        is OkResult<*> -> {
            // The success value must be a Pair of two Strings; any other shape throws
            // ClassCastException here.
            payUrl = (result.value as Pair<*, *>).first as String
            telegramId = (result.value as Pair<*, *>).second as String
            payUrlTime = System.currentTimeMillis()
        }
        is FailResult -> Unit
    }
}
