/*
 * Runs a countdown on the main thread by reposting one Runnable through a main-looper Handler.
 * Each run measures the time left against a fixed elapsed-realtime deadline instead of counting
 * ticks, so late runs do not add up. start sets the deadline and posts at once, and hold saves
 * what is left and unposts. proceed rebuilds the deadline from that saved value, and cancel clears
 * both the running flag and any saved pause.
 */
package timer

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Counts down [millisInFuture] ms, calling [onTick] every [interval] ms and [onFinish] at the end,
 * both on the main thread. The first tick comes right after [start].
 */
abstract class CountDownTask(private val millisInFuture: Long, private val interval: Long) {

    private val handler = Handler(Looper.getMainLooper())

    /** Elapsed-realtime at which the count ends (Long.MAX_VALUE when it would overflow). */
    private var stopAt = 0L

    /** Time left when paused, or -1 when not paused. */
    private var pausedLeft = -1L

    private var running = false

    private val tickRunnable = object : Runnable {
        override fun run() {
            if (!running) return
            val left = stopAt - SystemClock.elapsedRealtime()
            if (left <= 0) {
                running = false
                onFinish()
                return
            }
            val tickStart = SystemClock.elapsedRealtime()
            onTick(left)
            // onTick may have called cancel or hold, and rescheduling then would revive the count.
            if (!running) return
            // With less than one interval left, this waits exactly that long so the next run
            // finishes; otherwise it subtracts the time onTick itself took.
            var delay = if (left < interval) left else interval - (SystemClock.elapsedRealtime() - tickStart)
            // An onTick slower than the interval skips whole intervals: with a 1000 ms interval
            // and a 1300 ms tick the delay is -300, then 700.
            while (delay < 0) delay += interval
            handler.postDelayed(this, delay)
        }
    }

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    fun start() {
        cancel()
        running = true
        stopAt = deadline(millisInFuture)
        handler.post(tickRunnable)
    }

    fun cancel() {
        running = false
        pausedLeft = -1L
        handler.removeCallbacks(tickRunnable)
    }

    /** Stops ticking and keeps the time left for [proceed]. */
    protected fun hold() {
        if (!running) return
        pausedLeft = (stopAt - SystemClock.elapsedRealtime()).coerceAtLeast(0)
        running = false
        handler.removeCallbacks(tickRunnable)
    }

    /** Goes on from a [hold]; the next tick comes one interval later. */
    protected fun proceed() {
        if (pausedLeft < 0) return
        stopAt = deadline(pausedLeft)
        handler.postDelayed(tickRunnable, minOf(interval, pausedLeft))
        pausedLeft = -1L
        running = true
    }

    private fun deadline(millis: Long): Long {
        val now = SystemClock.elapsedRealtime()
        return if (millis > Long.MAX_VALUE - now) Long.MAX_VALUE else now + millis
    }
}
