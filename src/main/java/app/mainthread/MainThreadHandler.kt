/*
 * Creates Android Handlers bound to a Looper, either plain or through the static createAsync
 * factory, and exposes one async main-looper Handler wrapped in a HandlerDispatcher.
 */
package app.mainthread

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

abstract class MainThreadHandler{

    companion object{

        fun createHandler(looper: Looper, async: Boolean): Handler {
            return if (async) {
                // Handler.createAsync is looked up reflectively
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            } else Handler(looper)
        }

        @Volatile
        private var choreographer: Choreographer? = null

        /**
         * Any exception while building it, including one from the reflective call, leaves this
         * null instead of failing the companion's initialization.
         */
        val mainHandler: MainDispatcher? = kotlin.runCatching {
            HandlerDispatcher(createHandler(Looper.getMainLooper(), true))
        }.getOrNull()

    }

}
