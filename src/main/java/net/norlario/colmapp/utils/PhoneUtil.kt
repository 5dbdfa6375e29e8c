package net.norlario.colmapp.utils

import android.content.Context

/**
 * Phone numbers are Dominican: area code 809, 829 or 849 followed by seven digits. Separators
 * added by the formatting watcher, e.g. "809-555-0100", are ignored.
 */
object PhoneUtil {

    private val DOMINICAN_AREA_CODES = listOf("809", "829", "849")

    fun isValidPhoneNumber(context: Context, phoneNumber: String?): Boolean {
        val digits = phoneNumber?.replace(Regex("\\D"), "") ?: return false
        return digits.length == 10 && digits.substring(0, 3) in DOMINICAN_AREA_CODES
    }
}
