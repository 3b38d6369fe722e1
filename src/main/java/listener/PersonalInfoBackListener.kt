/*
 * A function object that closes the personal info screen, fitting the () -> Boolean parameter of
 * TitleBar.setUpLeftImage.
 */
package listener

import com.brilalio.android.my.ui.activity.PersonalInfoActivity

/** The personal info screen's back action for its title bar. */
class PersonalInfoBackListener(private val activity: PersonalInfoActivity) : () -> Boolean {
    override fun invoke(): Boolean = activity.finishActivity()
}
