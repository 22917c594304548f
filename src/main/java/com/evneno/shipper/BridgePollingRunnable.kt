/*
 * Runs poll on a fresh background thread each cycle and reschedules itself until the stopped flag
 * is set.
 */
package com.evneno.shipper

import android.os.Handler
import java.util.concurrent.atomic.AtomicBoolean

internal class BridgePollingRunnable(
    private val stopped: AtomicBoolean,
    private val handler: Handler,
    private val intervalMs: Long,
    private val poll: () -> Unit,
) : Runnable {
    override fun run() {
        if (stopped.get()) return
        // The delay starts after poll returns, and a failure in poll is swallowed so polling
        // continues; setting stopped takes effect at the next scheduled run.
        Thread {
            runCatching { poll() }
            handler.postDelayed(this, intervalMs)
        }.start()
    }
}
