package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Result

// Активация промокода.

internal suspend fun MainActivity.promoActivation(promoCode: String, promoName: String) {
    when (val result = withContext(Dispatchers.IO) { service.promoActivate(promoCode, promoName) }) {
        is Result.Success -> {
            setLoading(false)
            // %.0f rounds the bonus to whole rubles, so 149.6 shows as "150".
            showSnackbar("Промокод активирован: +%.0f ₽ бонусом".format(result.value))
            // The account is refreshed only after success, so the new bonus appears.
            refreshAccount()
        }
        is Result.Fail -> {
            setLoading(false)
            showSnackbar(translateError(result.message))
        }
    }
}
