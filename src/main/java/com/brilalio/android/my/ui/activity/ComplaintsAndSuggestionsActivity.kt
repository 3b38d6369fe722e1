/*
 * Collects complaint or suggestion text and sends it through
 * ComplaintAndSuggestionViewModel.complaint after rejecting blank input with a toast. Each message
 * emitted on comSug is toasted and closes the screen. Views are looked up by id at each use
 * instead of being kept in fields.
 */
package com.brilalio.android.my.ui.activity

import android.widget.EditText
import android.widget.TextView
import com.brilalio.android.base.BaseMvvmActivity
import com.brilalio.android.my.viewmodel.ComplaintAndSuggestionViewModel
import com.brilalio.android.util.StringUtils
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.widget.TitleBar
import com.taolianlian.android.R

/**
 * 投诉与建议页面
 */
class ComplaintsAndSuggestionsActivity : BaseMvvmActivity<ComplaintAndSuggestionViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_complaint_suggestion

    override fun initViews() {
        super.initViews()
    }

    override fun bindData() {
        findViewById<TitleBar>(R.id.titleContainer).setTitle("投诉与建议")
        findViewById<TitleBar>(R.id.titleContainer).setUpLeftImage { finishActivityCallback() }
        findViewById<TextView>(R.id.mComSugSubmit).setOnClickListener { submitComplaint(this) }

        // Every emitted message closes the page, whatever it says.
        mViewModel.comSug.observe(this) {
            showComplaintResult(this,it)
        }
    }

    private fun finishActivityCallback(): Boolean {
        return finishActivity(this)
    }


    companion object {
        private fun submitComplaint(activity: ComplaintsAndSuggestionsActivity) {
            val comSug = activity.findViewById<EditText>(R.id.mComSugET).text.toString().trim()
            // The check runs on the trimmed text, so input of only spaces is checked as an empty
            // string and never reaches the view model.
            if (StringUtils.isEmpty(comSug)) {
                ToastUtils.postToast("请填写反馈与建议！")
                return
            }
            activity.mViewModel.complaint(comSug)
        }

        private fun showComplaintResult(activity: ComplaintsAndSuggestionsActivity,message: String) {
            ToastUtils.postToast(message)
            activity.finish()
        }

        /**
         * Used as the title bar's back action; finishes the screen and returns false.
         */
        private fun finishActivity(activity: ComplaintsAndSuggestionsActivity): Boolean {
            activity.finish()
            return false
        }
    }
}
