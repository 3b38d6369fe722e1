/*
 * Attaches a TextWatcher that rewrites the field after each edit. It keeps the first 11 digits,
 * rebuilds the spaced form and puts the cursor back after the same digit it followed.
 */
package com.brilalio.android.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Groups a mobile number as it is typed, 3-4-4 ("138 0013 8000"): at most 11 digits, anything else
 * dropped. Readers strip the spaces to get the 11 digits back.
 */
object PhoneInputFormatter {

    fun setupPhoneInput(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                val digits = s.filter { it.isDigit() }.take(11)
                val formatted = StringBuilder()
                digits.forEachIndexed { i, c ->
                    if (i == 3 || i == 7) formatted.append(' ')
                    formatted.append(c)
                }
                // Replacing the text fires afterTextChanged again; this equality check ends that
                // second pass.
                if (formatted.toString() == s.toString()) return
                // The cursor keeps its place among the digits.
                val cursor = editText.selectionEnd.coerceIn(0, s.length)
                val digitsBefore = s.subSequence(0, cursor).count { it.isDigit() }.coerceAtMost(digits.length)
                // A digit count maps to a position past the spaces before it. For example, 5
                // digits before the cursor gives 6, just after "138 00".
                val newCursor = if (digitsBefore == 0) 0 else digitsBefore + (if (digitsBefore > 7) 2 else if (digitsBefore > 3) 1 else 0)
                s.replace(0, s.length, formatted)
                editText.setSelection(newCursor.coerceAtMost(editText.text.length))
            }
        })
    }
}
