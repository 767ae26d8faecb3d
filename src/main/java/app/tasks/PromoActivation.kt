/*
 * Redeems a promo code on the IO dispatcher, then clears loading and either reports the bonus and
 * refreshes the account or shows the translated error.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity

private suspend fun MainActivity.promoActivate(token: String, code: String): ApiResult = runBody(PromoCodeCoroutine(this, token, code, null))

// Активация промокода.

internal suspend fun MainActivity.promoActivation(token: String, code: String) {
    when (val result = withContext(Dispatchers.IO) { promoActivate(token, code) }) {
        is OkResult<*> -> {
            setLoading(false)
            // %.0f needs a numeric result and rounds to whole rubles: a value of 150.0 shows as
            // "+150 ₽".
            showSnackbar("Промокод активирован: +%.0f ₽ бонусом".format(result.value))
            refreshAccount()
        }
        is FailResult -> {
            setLoading(false)
            showSnackbar(ErrorMessages.translateError(result.message))
        }
    }
}
