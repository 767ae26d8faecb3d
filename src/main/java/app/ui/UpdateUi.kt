package app.ui

import androidx.appcompat.app.AppCompatActivity

/** What UpdateManager shows on screen while it checks, downloads and installs an update. */
interface UpdateUi {
    val activity: AppCompatActivity

    fun setLoading(loading: Boolean)

    fun showMessage(text: String)

    fun showProgress(text: String)

    fun showAction(text: String)

    fun logEvent(event: String, detail: String?, isError: Boolean)
}
