/*
 * Builds and immediately shows KProgressHUD overlays, and dismisses them later on the main thread;
 * callers keep the returned HUD so they can dismiss it.
 */
package com.bratetec.smartstore.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.kaopiz.kprogresshud.KProgressHUD

object LoadingHud {

    /**
     * Shows a spinning, non-cancellable HUD and returns it; the caller dismisses it.
     */
    @JvmStatic
    fun createLoadingHud(context: Context?): KProgressHUD {
        val hud = KProgressHUD.create(context)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
        // Shown before returning, so callers never need to call show themselves.
        hud.show()
        return hud
    }

    /**
     * Shows a HUD with a label, and with the custom view in place of the spinner when one is given.
     */
    @JvmStatic
    fun createLoadingHudWithText(context: Context, text: String, view: View?): KProgressHUD {
        val hud = KProgressHUD.create(context)
                .setCancellable(false)
                .setDimAmount(0.5f)
                .setLabel(text)
        if (view != null) hud.setCustomView(view)
        hud.show()
        return hud
    }

    /**
     * Dismisses the HUD on the main thread after 1500 ms.
     */
    @JvmStatic
    fun dismissAfterDelay(hud: KProgressHUD) {
        // Posting to the main looper lets this be called from any thread; the HUD stays visible
        // for the full 1500 ms either way.
        Handler(Looper.getMainLooper()).postDelayed({ hud.dismiss() }, 1500)
    }
}

/**
 * Kotlin shorthand so a context can call createLoadingHud() on itself.
 */
fun Context.createLoadingHud(): KProgressHUD {
    return LoadingHud.createLoadingHud(this)
}
