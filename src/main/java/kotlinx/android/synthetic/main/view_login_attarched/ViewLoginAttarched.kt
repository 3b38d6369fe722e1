/*
 * Finds the close and login buttons inside a view; each access searches the hierarchy again.
 */
package kotlinx.android.synthetic.main.view_login_attarched

import android.view.View
import android.widget.TextView
import com.taolianlian.android.R

val View.toCloseBtn: TextView get() = findViewById(R.id.toCloseBtn)
val View.toLoginBtn: TextView get() = findViewById(R.id.toLoginBtn)
