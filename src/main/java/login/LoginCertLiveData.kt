package login

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.MutableLiveData
import com.brilalio.android.login.bean.LoginBean
import kotlin.jvm.JvmStatic

class
LoginCertLiveData : MutableLiveData<LoginAuthBean>() {

    companion object {
        @JvmStatic
        private val TAG = LoginCertLiveData::class.java.simpleName

        private lateinit var instance: LoginCertLiveData

        // Creates the shared instance on first use and reuses it afterwards
        @JvmStatic
        @MainThread
        fun obtain(): LoginCertLiveData {
            instance = if (::instance.isInitialized) {
                instance
            } else {
                LoginCertLiveData()
            }
            return instance
        }

        @JvmStatic
        fun updateAuth(isAuth: Boolean?) {
            // Edits the latest bean in place, or starts a fresh one; postValue hands it to
            // observers later on the main thread.
            val loginCertBean = obtain().latest ?: LoginAuthBean()
            // A null flag counts as not authenticated.
            loginCertBean.isAuth = isAuth ?: false
            obtain().postValue(loginCertBean)
        }

        @JvmStatic
        fun updateFromBean(loginBean: LoginBean?) {
            val loginCertBean = obtain().latest ?: LoginAuthBean()
            // Absent, zero or negative ids leave userId null: id 0 gives null, id 42 gives "42".
            loginCertBean.userId = if ((loginBean?.id ?: 0) > 0) loginBean?.id.toString() else null
            loginCertBean.token = loginBean?.token
            // Only is_real equal to 1 sets isAuth; a null bean gives false.
            loginCertBean.isAuth = loginBean?.is_real==1
            obtain().postValue(loginCertBean)
        }

        @JvmStatic
        fun updateLogin(id: String?, token: String?, isAuth: Boolean) {
            val loginCertBean = obtain().latest ?: LoginAuthBean()
            loginCertBean.userId = id
            loginCertBean.token = token
            loginCertBean.isAuth = isAuth
            obtain().postValue(loginCertBean)
        }

        @JvmStatic
        fun clear() {
            // The empty bean counts as a guest in isGuest.
            obtain().postValue(LoginAuthBean())
        }
    }

    /**
     * The bean last set or posted. A posted bean reaches [getValue] only when it is dispatched, so
     * updates in a row build on this one and none of them is lost.
     */
    private var latest: LoginAuthBean? = null

    override fun setValue(value: LoginAuthBean?) {
        latest = value
        super.setValue(value)
    }

    override fun postValue(value: LoginAuthBean?) {
        latest = value
        super.postValue(value)
    }

    override fun onActive() {
        super.onActive()
        Log.d(TAG, "onActive")
    }

    override fun onInactive() {
        super.onInactive()
        Log.d(TAG, "onInactive")
    }
}
