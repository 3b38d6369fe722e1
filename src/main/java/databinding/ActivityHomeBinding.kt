/*
 * Inflates activity_home without a parent and looks up the bottom navigation and auth container
 * once. Callers pass root to setContentView and use the typed fields.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.taolianlian.android.R

/**
 * View binding of layout activity_home.
 */
class ActivityHomeBinding private constructor(
    val root: View,
    val navView: BottomNavigationView,
    val authContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityHomeBinding {
            val root = inflater.inflate(R.layout.activity_home, null, false)
            return ActivityHomeBinding(root, root.findViewById(R.id.nav_view), root.findViewById(R.id.auth_container))
        }
    }
}
