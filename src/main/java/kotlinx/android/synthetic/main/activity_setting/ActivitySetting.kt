/*
 * Looks up the compalaint view in an activity's layout on each access.
 */
package kotlinx.android.synthetic.main.activity_setting

import android.app.Activity
import android.view.View
import com.taolianlian.android.R

val Activity.compalaint: View get() = findViewById(R.id.compalaint)
