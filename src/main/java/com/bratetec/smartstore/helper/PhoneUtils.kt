/*
 * Formats prices for display and opens the phone dialer.
 */
package com.bratetec.smartstore.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bratetec.smartstore.R

object PhoneUtils {

    /**
     * The currency symbol and the price with two decimals; a null price counts as 0.
     */
    @JvmStatic
    fun formatPrice(context: Context, price: Double?): String {
        // String.format uses the default locale, so 12.5 becomes 12.50 after the symbol, with the
        // locale's decimal separator.
        return context.getString(R.string.currency_symbols) + String.format("%.2f", price ?: 0.0)
    }

    /**
     * Opens the dialer with the number filled in; the user still has to place the call.
     */
    @JvmStatic
    fun dialPhone(context: Context, phone: String) {
        // ACTION_DIAL needs no call permission.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }
}
