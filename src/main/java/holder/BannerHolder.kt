/*
 * Contract for BannerView's adapter: one holder per created page, rebound whenever that page shows
 * another item.
 */
package holder

import android.content.Context
import android.view.View

/**
 * One page of a BannerView: createView builds the page's view once, updateUI binds the item at
 * position to it.
 */
interface BannerHolder {
    fun createView(context: Context?): View

    fun updateUI(context: Context?, position: Int, data: Any?)
}
