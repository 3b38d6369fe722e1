/*
 * Keeps the logged-in user's data in AppSettings: token, user id and phone as plain strings, and
 * user info, contact and update data as JSON text through JsonUtils. The getters read and parse
 * storage on every call with no in-memory copy, so the next read sees any save at once.
 * clearSession resets the login keys. checkLogin combines the login credential state with the
 * real-name flag to decide whether an action may go ahead, and it can show a toast or navigate
 * when it may not.
 */
package com.brilalio.android.util

import android.content.Context
import com.brilalio.android.home.beans.Contact
import com.brilalio.android.home.beans.UpdateBean
import com.brilalio.android.my.bean.UserInfoBean
import com.taolianlian.android.R
import login.LoginAuthBean
import login.LoginCertLiveData

/**
 *    desc   : 用户信息缓存
 */

object UserSession  {


    /**
     * 存储token
     */
    @JvmStatic
    fun saveToken(token: String?) {
        // token.toString() turns a null token into the text "null", which is stored as is;
        // saveUserId and savePhone behave the same.
        AppSettings.instance.putString("KEY_TOKEN", token.toString())
    }

    /**
     * 获取token
     */
    @JvmStatic
    fun getToken(): String {
        return AppSettings.instance.getStringOrEmpty("KEY_TOKEN")
    }


    /**
     * 获取Invite
     */
    @JvmStatic
    fun getInviteCode(): String {
        // Parses the stored user-info JSON on each call; missing or unparsable info gives an empty
        // string.
        return getUserInfo()?.invite_code ?: ""
    }


    /**
     * 获取手机号
     */
    @JvmStatic
  fun getCellPhone(): String {
        return getUserInfo()?.cell_phone ?: ""
    }

    /**
     * 存储userId
     */
    @JvmStatic
    fun saveUserId(userId: String?) {
        AppSettings.instance.putString("KEY_USERID", userId.toString())
    }

    /**
     * 获取手机号
     */
    @JvmStatic
    fun getPhone(): String? {
        return AppSettings.instance.getStringOrEmpty("KEY_PHONE")
    }

    /**
     * 存储手机号
     */
    @JvmStatic
    fun savePhone(phone: String?) {
        AppSettings.instance.putString("KEY_PHONE", phone.toString())
    }


    @JvmStatic
    fun getUserId(): String? {
        return AppSettings.instance.getStringOrEmpty("KEY_USERID")
    }


    @JvmStatic
    fun saveUserInfo(userInfo: UserInfoBean?) {
        val userInfoJson = JsonUtils.toJson(userInfo)
        AppSettings.instance.putString("KEY_USERINFO", userInfoJson)
    }

    @JvmStatic
    fun getUserInfo(): UserInfoBean? {
        val userInfo = AppSettings.instance.getStringOrEmpty("KEY_USERINFO")
        // The stored text "null" (what saveUserInfo(null) leaves behind) means no user. Anything
        // else goes to JsonUtils.fromJson, which gives null when the text does not parse.
        if (userInfo == "null") {
            return null
        } else {
            val userInfoBean = JsonUtils.fromJson(
                userInfo,
                UserInfoBean::class.java
            )
            if (userInfoBean != null) {
                return userInfoBean
            }
        }
        return null
    }

    @JvmStatic
    fun saveContact(contact: Contact?) {
        val contactBean = JsonUtils.toJson(contact)
        AppSettings.instance.putString("KEY_CONTACT", contactBean)
    }

    @JvmStatic
    fun getContact(): Contact? {
        val contact = AppSettings.instance.getStringOrEmpty("KEY_CONTACT")
        // Same rule as getUserInfo: the text "null" or JSON that does not parse gives null.
        if (contact == "null") {
            return null
        } else {
            val contactBean = JsonUtils.fromJson(
                contact,
                Contact::class.java
            )
            if (contactBean != null) {
                return contactBean
            }
        }
        return null
    }

    @JvmStatic
    fun saveUpdate(update: UpdateBean?) {
        val updateBean = JsonUtils.toJson(update)
        AppSettings.instance.putString("KEY_UPDATE", updateBean)
    }

    @JvmStatic
    fun getUpdate(): UpdateBean? {
        val update = AppSettings.instance.getStringOrEmpty("KEY_UPDATE")
        if (update == "null") {
            return null
        } else {
            val updateBean = JsonUtils.fromJson(
                update,
                UpdateBean::class.java
            )
            if (updateBean != null) {
                return updateBean
            }
        }
        return null
    }

    /**
     * 检查用户是否已完成实名认证
     */
    @JvmStatic
    fun isRealNameVerified(): Boolean {
        // Verified only when is_real is exactly 1; other values, or no stored user, give false.
        if (getUserInfo() == null) {
            return false
        }
        return getUserInfo()?.is_real == 1
    }


    /**
     * 获取用户实名认证状态
     */
    @JvmStatic
    fun getRealNameStatus(): Int {
        if (getUserInfo() == null) {
            return 0
        }
        // Returns 0 both when no user is stored and when is_real is null, so callers cannot tell
        // those cases from an explicit 0.
        return getUserInfo()?.is_real ?: 0
    }

    /**
     * 清除用户登录信息
     */
    @JvmStatic
    fun clearSession() {
        // Only the login keys are reset; the stored contact and update data remain.
        saveToken("")
        saveUserId("")
        savePhone("")
        saveUserInfo(null)
    }

    /**
     * @param loginAuthBean  登陆认证Bean 可以不传递，默认取LoginCertLiveData.getInstance().getValue()
     * @param isJump 是否需要跳转
     * @param isVerifyAuth  是否校验已实名认证的登陆
     */
    @JvmStatic
    fun checkLogin(context: Context?, loginAuthBean: LoginAuthBean? = null, isJump: Boolean = false, isVerifyAuth: Boolean = true): Boolean {
        // When no bean is passed, the current value of LoginCertLiveData is used; if that is null
        // too, the user counts as not logged in.
        val providedAuthBean = loginAuthBean ?: LoginCertLiveData.obtain().value

        if (providedAuthBean?.hasCredentials() == true && providedAuthBean?.isAuth == true) {
            return true
        }
        
        // Credentials without real-name auth: with isVerifyAuth set, the caller is sent to
        // real-name auth or shown a toast and gets false; without it, the result is true.
        if (providedAuthBean?.hasCredentials() == true) {
            if (isVerifyAuth) {
                if (isJump) {
                    context?.let { AppRouter.startRealNameAuth(it) }
                } else {
                    ToastUtils.show(context, R.string.tll_user_noauth_text)
                }
                return false
            }
            return true
        } else {
            // No credentials: with isJump set the user is sent to login, otherwise a not-logged-in
            // toast is shown; either way the result is false.
            if (isJump) {
                context?.let { AppRouter.startLogin(it) }
            } else {
                ToastUtils.show(context, R.string.tll_user_nologin_text)
            }
            return false
        }
    }

}
