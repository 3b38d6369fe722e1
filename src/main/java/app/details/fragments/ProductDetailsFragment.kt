/*
 * Shows a product's details and lets purchases go ahead only after a login check. initViews stores
 * the current login state, then observes LoginCertLiveData for changes, wires three purchase
 * callbacks and makes the join-group text open a QR dialog. bindData observes the view model's
 * result and requests the detail. A successful result fills the name, stock line, tags, author,
 * publisher, cover, introduction images and bottom bar. A login change that starts from a guest or
 * unknown state reloads the detail. currentState is the value the purchase callbacks pass to
 * checkLogin.
 */
package app.details.fragments

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import listener.DetailsBottomListener
import app.dialog.QqQrDialog
import com.brilalio.android.R
import com.brilalio.android.base.BaseMvvmFragment
import com.brilalio.android.base.State
import com.brilalio.android.base.http.HttpCodeUtils
import com.brilalio.android.details.view.ContentImageViews
import com.brilalio.android.details.view.ProductDetailsBottomView
import com.brilalio.android.details.viewmodel.ProductDetailsViewModel
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.home.ui.view.CollectionTagView
import com.brilalio.android.util.AppRouter
import com.brilalio.android.util.UserSession
import com.brilalio.android.util.loadRoundImage
import login.LoginAuthBean
import login.LoginCertLiveData

class ProductDetailsFragment : BaseMvvmFragment<ProductDetailsViewModel>() {

    /**
     * This is the last login state seen. onStateChanged compares each new state against it and
     * then replaces it, and every purchase callback hands it to checkLogin.
     */
    var currentState: LoginAuthBean? = null

    companion object {

        private val TAG: String = ProductDetailsFragment::class.java.simpleName
        val tagName: String get() = TAG

        fun newInstance(bundle: Bundle?): ProductDetailsFragment {
            val fragment = ProductDetailsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        // The layout lives in the resource class of the com.taolianlian.android package
        return com.taolianlian.android.R.layout.fragment_product_details
    }

    override fun initViews(view: View) {
        // The value is read before observing, so the first delivery of that same non-null value
        // hits one of the ignore branches in onStateChanged. Without this, it would start a load
        // alongside bindData's.
        currentState = LoginCertLiveData.obtain().value
        LoginCertLiveData.obtain().observe(this) { state ->
            onStateChanged(state)
        }

        view.findViewById<ProductDetailsBottomView>(R.id.detailsBottomView).detailsBottomListener = object : DetailsBottomListener {
            // All three purchase callbacks do the same thing. Each calls checkLogin with the
            // bottom view's context, currentState and true. Only when that returns true does it
            // open the bottom view's bean through AppRouter, and only if the fragment still has an
            // activity.
            override fun onBuyItNowClick() {
                if (UserSession.checkLogin(view.findViewById<ProductDetailsBottomView>(R.id.detailsBottomView).context, currentState, true)) {
                    val collection = view.findViewById<ProductDetailsBottomView>(R.id.detailsBottomView).collectionBean
                    this@ProductDetailsFragment.activity?.let { AppRouter.openCollection(it, collection) }
                }
            }

            override fun onSinglePayClick() {
                if (UserSession.checkLogin(view.findViewById<ProductDetailsBottomView>(R.id.detailsBottomView).context, currentState, true)) {
                    val collection = view.findViewById<ProductDetailsBottomView>(R.id.detailsBottomView).collectionBean
                    this@ProductDetailsFragment.activity?.let { AppRouter.openCollection(it, collection) }
                }
            }

            override fun onGroupPayClick() {
                if (UserSession.checkLogin(view.findViewById<ProductDetailsBottomView>(R.id.detailsBottomView).context, currentState, true)) {
                    val collection = view.findViewById<ProductDetailsBottomView>(R.id.detailsBottomView).collectionBean
                    this@ProductDetailsFragment.activity?.let { AppRouter.openCollection(it, collection) }
                }
            }
        }

        view.findViewById<TextView>(R.id.joinGroupText).setOnClickListener {
            showQrCodeDialog()
        }
    }

    /**
     * The detail is not reloaded when the previous state is non-null and not a guest, or when it
     * equals the new one. It is reloaded when the previous state is null, or is a guest and has
     * changed. For example, a guest followed by a logged-in user reloads, but a logged-in user
     * followed by a guest does not. In every case auth becomes the new currentState.
     */
    private fun onStateChanged(auth: LoginAuthBean?) {
        if (currentState?.isGuest() == false || currentState?.equals(auth) == true) {
            // ignore
        } else {
            mViewModel.loadCollectionDetail()
        }
        currentState = auth
    }

    private fun showQrCodeDialog() {
        // Showing the dialog with the child fragment manager ties it to this fragment. The string
        // is the dialog's fragment tag.
        QqQrDialog.create().show(childFragmentManager, "DialogQQQrCodeFragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun bindData() {
        Log.d(TAG, "bindData")
        // A result in any state other than Success leaves the views unchanged and goes to
        // HttpCodeUtils with its code and message.
        mViewModel.collectionBean.observe(this) { result ->
            if (result.state == State.Success) {
                showCollectionDetails(result.data)
            } else {
                HttpCodeUtils.errorCode(context, result.code, result.msg)
            }
        }
        mViewModel.loadCollectionDetail()
    }

    private fun showCollectionDetails(data: CollectionBean?) {
        // A null result leaves every view as it was, including the bottom bar, which is only
        // updated after this check.
        if (data == null) {
            return
        }
        view!!.findViewById<TextView>(R.id.collectionNameText).let {
            it.text = data.good_name
        }
        view!!.findViewById<TextView>(R.id.collectionTag1Text).let {
            // total_stock is passed as the format argument of the amount string resource.
            it.text = getString(com.taolianlian.android.R.string.home_collection_amount_text, data.total_stock)
        }
        view!!.findViewById<ProductDetailsBottomView>(R.id.detailsBottomView).setCollectionData(data)

        // For example, "a,b" becomes two tags and the tag view is shown. A null good_tags gives
        // null, and the tag view is hidden.
        val tags = data.good_tags?.split(",")
        if (tags.isNullOrEmpty()) {
            view!!.findViewById<CollectionTagView>(R.id.collectionTag2View).let {
                it.visibility = View.GONE
            }
        } else {
            view!!.findViewById<CollectionTagView>(R.id.collectionTag2View).let {
                it.visibility = View.VISIBLE
                it.setTags(tags)
            }
        }

        val authorName = data.good_author
        view!!.findViewById<TextView>(R.id.userNameText).let {
            it.text = authorName
        }

        val publisherName = data.good_publisher
        view!!.findViewById<TextView>(R.id.issuerNameText).let {
            it.text = publisherName
        }

        val dataImage = data.good_url
        // When good_url is null, the cover image keeps its earlier content.
        if (dataImage != null) {
            val imageView = view!!.findViewById<ImageView>(R.id.collectionAvatarView)
            imageView.loadRoundImage(dataImage, 13f)
        }

        val imageUrls = data.good_urls
        // When good_urls is null, the introduction images are left as they were.
        if (imageUrls != null) {
            view!!.findViewById<ContentImageViews>(R.id.introductionImages).setImages(imageUrls)
        }
    }
}
