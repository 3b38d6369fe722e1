/*
 * Callbacks through which the prompt bar reports login, certify and dismiss taps to its host.
 */
package auth

/**
 * Actions of the login / certification prompt bar shown above the bottom navigation of the home
 * screen (LoginAttachedView, CertificationAttachedView).
 */
interface AuthListener {
    fun onLoginClicked()

    fun onCertifyClicked()

    fun hideAuthView()
}
