/*
 * Runs the app by hand rather than checking it. SplashActivity is built from the manifest's launch
 * intent, each screen's texts and dialog texts are printed, and a dialog found on the first screen
 * is accepted. If that screen started another activity, the activity is built from the started
 * intent and given about 1.5 seconds of real time (30 × 50 ms) before it is printed. The last
 * screen reached is drawn into a bitmap with native graphics and saved as a PNG.
 */
package com.brilalio.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README), not a test of the suite: launches the manifest's launcher activity against
 * the backend replacement, prints each screen it reaches, taps 同意 on the first-launch privacy dialog as
 * a user would, and writes a PNG of the screen it ends on to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestBase() {

    @Test
    fun start() {
        println("backend replacement: ${server.baseUrl()}")
        // !! fails at once if the package has no launcher activity.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        idle()
        printScreen(activity)
        // Only the first DialogFragment found is tapped, through its dialogAgreementLogin button.
        val dialog = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()
        if (dialog != null) {
            tap(dialog.requireView().findViewById<View>(com.taolianlian.android.R.id.dialogAgreementLogin))
            idle()
        }
        // null when the first screen started nothing; the first screen is then the one drawn and
        // saved.
        val next: Intent? = shadowOf(activity).nextStartedActivity
        if (next != null) {
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity<Activity>(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            // let the home screen's first requests answer
            repeat(30) { Thread.sleep(50); idle() }
            printScreen(activity)
        }
        val root = activity.window.decorView
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // gets a 1×1 bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        // The path is relative to the working directory; mkdirs above creates target when it is
        // missing.
        FileOutputStream("target/start-screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to target/start-screen.png")
    }

    private fun printScreen(activity: Activity) {
        println("== ${activity.javaClass.simpleName}: " + texts(activity.window.decorView).filter { it.isNotBlank() })
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()?.forEach {
            // A dialog whose view has not been created prints an empty list.
            println("   dialog ${it.javaClass.simpleName}: " + (it.view?.let { v -> texts(v) } ?: emptyList<String>()))
        }
    }
}
