/*
 * Shows a modal dialog whose image spins without end while work runs. The layout and image view
 * are bound once when the dialog is built. Each showDialog call then starts a new rotation and
 * applies the cancelable flag before showing.
 */
package com.brilalio.android.base.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import com.taolianlian.android.R

class LoadingDialog(val mContext: Context, private val isCancelable: Boolean) :
    Dialog(mContext, R.style.LoadingDialog) {

    private lateinit var imageView: ImageView

    init {
        setContentView(R.layout.layout_loading_view)
        imageView = findViewById<ImageView>(R.id.iv_image)
    }

    fun showDialog() {
        // Returns early when the context is a finishing Activity, so no dialog is shown over a
        // closing screen.
        if (this.mContext is Activity && this.mContext.isFinishing) {
            return
        }
        // Pivots at half the image's own width and height, so it spins about its centre.
        val rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotateAnimation.duration = 2000//设置动画持续时间
        rotateAnimation.repeatCount = Animation.INFINITE//设置重复次数
        rotateAnimation.interpolator = LinearInterpolator()//不停顿
        rotateAnimation.fillAfter = true//动画执行完后是否停留在执行完的状态
        imageView.startAnimation(rotateAnimation)//启动动画
        setCancelable(isCancelable)
        show()
    }

    fun dismissDialog() {
        dismiss()
    }

}
