/*
 * Fragment base that inflates its layout once and reuses that view. It reports page start and end
 * to Umeng analytics under the class's simple name. Subclasses supply getLayoutId and may override
 * isUmPageStart to turn tracking off.
 */
package com.brilalio.android.base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.brilalio.android.base.widget.IRootView
import com.brilalio.android.util.AppRouter
import com.umeng.analytics.MobclickAgent

abstract class BaseFragment : Fragment(), IRootView {
    @LayoutRes
    abstract fun getLayoutId(): Int
    private var mRootView: View? = null
    var isPageStart =false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Keeping the first inflated view means a later onCreateView returns that same view
        // instead of inflating again.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false)
        }
        return mRootView
    }

    /**
     * Throws if called before onCreateView has inflated the layout.
     */
    override fun rootView(): View {
        return mRootView!!
    }

    override fun onResume() {
        super.onResume()
        //注意：umeng的页面统计

        Log.d("BaseFragment","onResume isPageStart:$isPageStart, simpleName:${javaClass.simpleName}")
        if (isUmPageStart()) {
            MobclickAgent.onPageStart(javaClass.simpleName)
            isPageStart =true
        }
    }

    /**
     * onPageEnd is sent only after a matching onPageStart, which isPageStart records. A pause with
     * no recorded start reports nothing.
     */
    override fun onPause() {
        super.onPause()
        Log.w("BaseFragment","onPause isPageStart:$isPageStart, simpleName:${javaClass.simpleName}")
        //注意：umeng的页面统计
        if (isUmPageStart() && isPageStart) {
            MobclickAgent.onPageEnd(javaClass.simpleName)
            isPageStart = false
        }
    }

    open fun isUmPageStart(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 打开网址
     */
    open fun openWebview(urlStr: String?) {
        // Does nothing when the fragment has no context. A null URL is passed on as an empty
        // string.
        val context = context
        if (null != context) {
            AppRouter.openWebView(context, urlStr ?: "")
        }
    }
}
