/*
 * Finds toVerifyBtn inside a view on each access by searching its hierarchy.
 */
package kotlinx.android.synthetic.main.view_certification_attarched

import android.view.View
import android.widget.TextView
import com.taolianlian.android.R

val View.toVerifyBtn: TextView get() = findViewById(R.id.toVerifyBtn)
