/*
 * Runs each navigation as one fragment transaction. It hides the current primary fragment, then
 * shows or adds the target, found by a tag made from the destination id. The annotation registers
 * this navigator under the name fixFragment for navigation graphs.
 */
package navigation

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

/**
 * A FragmentNavigator for tab destinations: instead of replacing the shown fragment, it hides it
 * and shows the target's fragment, adding that one only on its first visit. Each tab keeps its
 * fragment, view and state while another tab is shown.
 */
@Navigator.Name("fixFragment")
class FixFragmentNavigator(
    private val context: Context,
    private val manager: FragmentManager,
    private val containerId: Int
) : FragmentNavigator(context, manager, containerId) {

    override fun navigate(
        destination: Destination,
        args: Bundle?,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ): NavDestination? {
        // Committing after state is saved would throw, so the navigation is dropped and null
        // reports that nothing happened.
        if (manager.isStateSaved) {
            return null
        }
        var className = destination.className
        // A class name starting with a dot is relative to the app package, as in
        // ".home.HomeFragment".
        if (className[0] == '.') {
            className = context.packageName + className
        }
        // Using the destination id as the tag finds the same fragment on later visits; args reach
        // only a newly created fragment.
        val tag = destination.id.toString()
        val transaction = manager.beginTransaction()
        manager.primaryNavigationFragment?.let { transaction.hide(it) }
        var fragment = manager.findFragmentByTag(tag)
        if (fragment == null) {
            fragment = manager.fragmentFactory.instantiate(context.classLoader, className)
            fragment.arguments = args
            transaction.add(containerId, fragment, tag)
        } else {
            transaction.show(fragment)
        }
        // Marking the target as primary tells the next navigate which fragment to hide.
        transaction.setPrimaryNavigationFragment(fragment)
            .setReorderingAllowed(true)
            .commit()
        return destination
    }
}
