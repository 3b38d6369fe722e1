/*
 * Holds a user id, token and auth flag; credentials need both strings non-empty, while a guest has
 * none of the three.
 */
package login

data class LoginAuthBean(
    var userId: String? = null,
    var token: String? = null,
    var isAuth: Boolean = false
) {

    fun hasCredentials(): Boolean {
        return !userId.isNullOrEmpty() && !token.isNullOrEmpty()
    }

    fun isGuest():Boolean = userId.isNullOrEmpty() && token.isNullOrEmpty() && !isAuth

}
