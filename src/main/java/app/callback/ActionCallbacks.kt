/*
 * Receives four click actions: certificate, use, giveaway and share.
 */
package app.callback

interface ActionCallbacks {
    fun onCertificateClick()
    fun onUseClick()
    fun onGiveawayClick()
    fun onShareClick()
}
