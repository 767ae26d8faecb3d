/*
 * Builds a main-looper Handler whose messages are posted as asynchronous, choosing the route by
 * API level, and wraps it as a coroutine dispatcher when the companion initialises.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.asCoroutineDispatcher

abstract class MainHandler {
    companion object {
        @Volatile
        private var choreographer: Choreographer? = null

        init {
            // runCatching turns any reflection failure into null instead of an exception from
            // class initialisation.
            val mainHandler = runCatching { createAsyncHandler(Looper.getMainLooper()).asCoroutineDispatcher() }.getOrNull()
        }

        // API 28+: Handler.createAsync; ниже — скрытый конструктор с флагом async, иначе обычный Handler.
        @JvmStatic
        fun createAsyncHandler(looper: Looper): Handler {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // createAsync is static, so invoke gets a null receiver.
                return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
            }
            val constructor: Constructor<Handler> = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
                )
            } catch (e: NoSuchMethodException) {
                // Without the three-argument constructor, a plain synchronous Handler is returned.
                return Handler(looper)
            }
            // The arguments are no callback and async set to true.
            return constructor.newInstance(looper, null, true)
        }
    }
}
