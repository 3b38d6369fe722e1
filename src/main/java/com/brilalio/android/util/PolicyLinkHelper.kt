/*
 * Builds a SpannableString with a ClickableSpan over every occurrence of each policy mark; a tap
 * opens that mark's page through AppRouter.openWebView. The TextView showing the result needs a
 * movement method such as LinkMovementMethod for taps to reach the spans.
 */
package com.brilalio.android.util

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * Turns the 《用户协议》 and 《隐私政策》 marks of a text into links, in the given colour, that open the
 * agreement pages.
 */
object PolicyLinkHelper {
    const val USER_AGREEMENT_URL = "https://h5.app.example/protocol/userprotocol.html"
    const val PRIVACY_POLICY_URL = "https://h5.app.example/protocol/privacy.html"
    private val links = mapOf("《用户协议》" to USER_AGREEMENT_URL, "《隐私政策》" to PRIVACY_POLICY_URL)

    fun linkifyPolicyText(text: String, color: Int): CharSequence {
        val spannable = SpannableString(text)
        for ((mark, url) in links) {
            var start = text.indexOf(mark)
            while (start >= 0) {
                spannable.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        AppRouter.openWebView(widget.context, url)
                    }

                    // Overrides the ClickableSpan default style, which takes the text's link
                    // colour and underlines.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = color
                        ds.isUnderlineText = false
                    }
                }, start, start + mark.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The search resumes after the mark just linked, so repeated marks each get a span
                // and spans never overlap.
                start = text.indexOf(mark, start + mark.length)
            }
        }
        return spannable
    }
}
