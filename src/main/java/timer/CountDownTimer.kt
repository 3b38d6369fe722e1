/*
 * Makes the protected hold and proceed of CountDownTask public as pause and resume.
 */
package timer

/** A [CountDownTask] that can also be paused and resumed. */
abstract class CountDownTimer(millisInFuture: Long, interval: Long) : CountDownTask(millisInFuture, interval) {

    fun pause() = hold()

    fun resume() = proceed()
}
