/*
 * Typed shortcuts to views of the home fragment's layout. Each access runs findViewById on
 * requireView(), so it throws while the fragment has no view, and it searches the hierarchy again
 * on every access; keep the result in a local when using it repeatedly.
 */
package kotlinx.android.synthetic.main.fragment_home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.brilalio.android.widget.BannerView
import com.brilalio.android.widget.SunnySwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.taolianlian.android.R

val Fragment.houseRefreshLayout: SunnySwipeRefreshLayout get() = requireView().findViewById(R.id.houseRefreshLayout)
val Fragment.homeAppBarLayout: AppBarLayout get() = requireView().findViewById(R.id.homeAppBarLayout)
/**
 * homeTopBanner is a BannerView: fill it with setPages and start it with startTurning.
 */
val Fragment.homeTopBanner: BannerView get() = requireView().findViewById(R.id.homeTopBanner)
val Fragment.tabCollectionBtn: View get() = requireView().findViewById(R.id.tabCollectionBtn)
val Fragment.tabCollectionText: TextView get() = requireView().findViewById(R.id.tabCollectionText)
val Fragment.tabCollectionImage: ImageView get() = requireView().findViewById(R.id.tabCollectionImage)
val Fragment.tabSaleDateBtn: View get() = requireView().findViewById(R.id.tabSaleDateBtn)
val Fragment.tabSaleDateText: TextView get() = requireView().findViewById(R.id.tabSaleDateText)
val Fragment.tabSaleDateImage: ImageView get() = requireView().findViewById(R.id.tabSaleDateImage)
val Fragment.homeViewPager: ViewPager2 get() = requireView().findViewById(R.id.homeViewPager)
