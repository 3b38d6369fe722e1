/*
 * Finds the sale-date RecyclerView in the fragment's view on each access; throws while the
 * fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_home_saledate

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.taolianlian.android.R

val Fragment.saledateRecyclerView: RecyclerView get() = requireView().findViewById(R.id.saledateRecyclerView)
