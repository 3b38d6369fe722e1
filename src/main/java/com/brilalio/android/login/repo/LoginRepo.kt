/*
 * Wraps the two login API calls, encrypting the mobile number with AesUtils before each request
 * and passing each call to the base class's executeRequest, which yields a BaseData result.
 */
package com.brilalio.android.login.repo

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseRepository
import com.brilalio.android.base.http.RetrofitUtil
import com.brilalio.android.base.http.api.ApiService
import com.brilalio.android.login.bean.LoginBean
import com.brilalio.android.util.AesUtils

/**
 * 登录模块的仓库类
 */
class LoginRepo : BaseRepository() {
    /**
     * Obtained once when the repository is constructed and shared by both calls.
     */
    private val apiService = RetrofitUtil.getService(ApiService::class.java)

    /** 发送验证码 */
    suspend fun sendVerificationCode(mobile: String): BaseData<String> = executeRequest<String> {
        apiService.sendVerificationCode(AesUtils.encrypt(mobile))
    }

    /** 登录 */
    suspend fun login(mobile: String, code: String, appId: String, dhId: String): BaseData<LoginBean> = executeRequest<LoginBean> {
        // Only the mobile is encrypted; the code and both ids go as given.
        apiService.login(AesUtils.encrypt(mobile), code, appId, dhId)
    }
}
