/*
 * Shows the signed-in user's nickname from UserSession and lets the user change it, or open the
 * address screen. Tapping the name row or name text opens ModifyNicknameDialog prefilled with the
 * current text. A confirmed name is kept in pendingNickname and sent to the view model. When
 * modifyName reports code 1, the handler shows pendingNickname and writes it into the saved user
 * info.
 */
package com.brilalio.android.my.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialog.ModifyNicknameDialog
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseMvvmActivity
import com.brilalio.android.my.viewmodel.PersonalInfoViewModel
import com.brilalio.android.util.AppRouter
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.util.UserSession
import com.brilalio.android.widget.TitleBar
import com.taolianlian.android.R
import listener.PersonalInfoBackListener

class PersonalInfoActivity : BaseMvvmActivity<PersonalInfoViewModel>() {
    var titleBar: TitleBar? = null
    var addressLayout: ConstraintLayout? = null
    var nameLayout: ConstraintLayout? = null
    private var nameText: TextView? = null
    /**
     * Holds the entered name between the request and its result. The success handler takes the
     * name from here, not from the result.
     */
    var pendingNickname: String? = null

    override fun getLayoutId(): Int = R.layout.activity_personalinfo

    override fun initViews() {
        super.initViews()
        titleBar = findViewById(R.id.titleContainer)
        val photoImage = findViewById<ImageView>(R.id.ivPhoto)
        nameLayout = findViewById(R.id.clName)
        nameText = findViewById(R.id.tvName)
        addressLayout = findViewById(R.id.clAdress)
        // The activity itself is the listener, and onClick routes each tap by view id.
        nameLayout?.setOnClickListener(this)
        nameText?.setOnClickListener(this)
        addressLayout?.setOnClickListener(this)
    }

    public override fun bindData() {
        titleBar!!.setTitle("个人信息")
        titleBar!!.setUpLeftImage(PersonalInfoBackListener(this))

        val userInfo = UserSession.getUserInfo()

        // Filled once from the saved user info. Later changes arrive only through
        // handleModifyNameResult.
        nameText?.setText(userInfo?.nick_name)

        mViewModel.modifyName.observe(this) { this.handleModifyNameResult(it) }
    }

    fun finishActivity(): Boolean {
        finish()
        return false
    }

    private fun handleModifyNameResult(it: BaseData<*>) {
        // The label and the saved user info change only on code 1. The toast is shown either way.
        if (it.code == 1) {
            nameText?.setText(pendingNickname)
            val info = UserSession.getUserInfo()
            if (info != null) {
                info.nick_name = pendingNickname.toString()
            }
            UserSession.saveUserInfo(info)
        }
        ToastUtils.postToast(it.msg!!)
    }

    public override fun onClick(v: View?) {
        // Read before the id check, so the dialog opens with the trimmed text currently on screen.
        val name = nameText?.text.toString().trim()
        when (v?.id) {
            R.id.clName, R.id.tvName -> showNicknameDialog(name)
            // The address row only navigates. Nothing on this screen reads a result from it.
            R.id.clAdress -> AppRouter.startAddress(this)
        }
    }

    private fun showNicknameDialog(nickname: String) {
        val nicknameDialog = ModifyNicknameDialog.newInstance({ newNickname ->
            pendingNickname = newNickname
            mViewModel.modifyName(newNickname)
        }, {}, nickname)
        nicknameDialog.show(
            supportFragmentManager,
            "DialogImportantTipsFragment"
        )
    }
}
