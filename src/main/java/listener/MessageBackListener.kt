/*
 * A function object that closes the message screen, fitting the () -> Boolean parameter of
 * TitleBar.setUpLeftImage.
 */
package listener

import com.brilalio.android.my.ui.activity.MessageActivity

/** The message screen's back action for its title bar. */
class MessageBackListener(private val activity: MessageActivity) : () -> Boolean {
    override fun invoke(): Boolean = activity.finishActivity()
}
