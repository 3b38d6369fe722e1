/*
 * Shows the details of one owned collection. bindData gets the clipboard service, observes the
 * view model's collectionBean result and asks the view model to load. A successful result fills
 * the text fields, the image and the bottom action bar. Any other state goes to HttpCodeUtils with
 * its code and message. initViews wires the bottom bar's four actions and a copy button that reads
 * the full hash from the view model's current value, and the use action opens a second fragment in
 * the host activity with the bean that the bottom bar holds.
 */
package app.details.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.AppManager
import app.callback.ActionCallbacks
import com.brilalio.android.R
import com.brilalio.android.base.BaseMvvmFragment
import com.brilalio.android.base.State
import com.brilalio.android.base.http.HttpCodeUtils
import com.brilalio.android.details.ui.CollectionDetailsActivity
import com.brilalio.android.details.ui.CollectionUseFragment
import com.brilalio.android.details.view.CollectionDetailsBottomView
import com.brilalio.android.details.viewmodel.CollectionDetailsViewModel
import com.brilalio.android.my.bean.CollectBean
import com.brilalio.android.util.StringUtils
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.util.UserSession
import com.brilalio.android.util.loadRoundImage

class CollectionDetailsFragment : BaseMvvmFragment<CollectionDetailsViewModel>() {

    /**
     * Set only in bindData. Until then the copy click reaches no clipboard but still shows its
     * toast.
     */
    private var clipboardManager: ClipboardManager? = null

    companion object {

        private val TAG: String = CollectionDetailsFragment::class.java.simpleName
        val tagName: String get() = TAG

        /**
         * The given bundle becomes the fragment's arguments as is, even when it is null.
         */
        fun newInstance(bundle: Bundle?): CollectionDetailsFragment {
            val fragment = CollectionDetailsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        // The layout lives in the resource class of the com.taolianlian.android package
        return com.taolianlian.android.R.layout.fragment_collection_details
    }

    override fun initViews(view: View) {

        this.view!!.findViewById<CollectionDetailsBottomView>(R.id.detailsBottomView).detailsBottomListener = object : ActionCallbacks {
            override fun onCertificateClick() {
                // The ticket id falls back to an empty string when the view model has none. The
                // current session token is added as a query parameter before the page opens in a
                // web view.
                val url = "https://h5.shop.example/apph5/#/certificate?tid=${mViewModel.getTId() ?: ""}&token=${UserSession.getToken()}"
                openWebview(url)
            }

            // Giveaway and share only post a notice toast and do nothing else.
            override fun onGiveawayClick() {
                ToastUtils.postToast("暂未开放，敬请期待")
            }

            // Runs only when the fragment is hosted by CollectionDetailsActivity. The bean passed
            // on is whatever showCollection last handed to the bottom view.
            override fun onUseClick() {
                (activity as? CollectionDetailsActivity)?.let {
                    val fragment = CollectionUseFragment.newInstance(this@CollectionDetailsFragment.view!!.findViewById<CollectionDetailsBottomView>(R.id.detailsBottomView).collectionBean)
                    val tag = CollectionUseFragment.getTag()
                    it.showSecondFragment(fragment, tag)
                }
            }

            override fun onShareClick() {
                ToastUtils.postToast("暂未开放，敬请期待")
            }
        }

        view.findViewById<TextView>(R.id.collectionHashcodeTextCopy).setOnClickListener {

            // The view shows the hash masked; the loaded collection's full hash is copied.
            val textToCopy = mViewModel.collectionBean.value?.data?.hash_code ?: ""
            // Before any collection has loaded, this copies an empty string. "Label" is only the
            // clip's description.
            val clipData = ClipData.newPlainText("Label", textToCopy)
            clipboardManager?.setPrimaryClip(clipData)

            ToastUtils.postToast("复制成功!")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun bindData() {
        // Uses the context held by AppManager rather than the fragment's own context.
        clipboardManager = AppManager.getInstance().context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        Log.d(TAG, "bindData")
        // A result in any state other than Success is not shown. Its code and message go to
        // HttpCodeUtils instead.
        mViewModel.collectionBean.observe(this) { result ->
            if (result.state == State.Success) {
                showCollection(result.data)
            } else {
                HttpCodeUtils.errorCode(context, result.code, result.msg)
            }
        }
        // Starts the request whose result arrives at the observer above.
        mViewModel.loadCollectionDetail()
    }

    private fun showCollection(data: CollectBean?) {
        // The bottom view receives the data before the null check, so a null clears it there. The
        // text fields and image keep their earlier content.
        this.view!!.findViewById<CollectionDetailsBottomView>(R.id.detailsBottomView).setCollectionData(data)
        if (data == null) {
            return
        }
        view!!.findViewById<TextView>(R.id.collectionNameText).let {
            it.text = data.collect_name
        }

        view!!.findViewById<TextView>(R.id.collectionSerialText).let {
            it.text = data.collection_code
        }

        view!!.findViewById<TextView>(R.id.collectionUserNameText).let {
            it.text = data.author_name
        }

        view!!.findViewById<TextView>(R.id.collectionHashcodeText).let {
            // The displayed hash is only the masked form from maskMiddle.
            it.text = StringUtils.maskMiddle(data.hash_code)
        }

        view!!.findViewById<TextView>(R.id.collectionCreateTimeText).let {
            it.text = data.create_time
        }

        val dataImage = data.collect_url
        // When collect_url is null, the image view keeps whatever it showed before.
        if (dataImage != null) {
            val imageView = view!!.findViewById<ImageView>(R.id.collectionAvatarView)
            imageView.loadRoundImage(dataImage, 13f)
        }
    }
}
