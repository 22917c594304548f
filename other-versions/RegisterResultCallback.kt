/*
 * Turns a registration outcome into a user-facing message and passes it, with the finished flag
 * and main handler, to LoadRepository.registerFinish.
 */
package com.evneno.shipper

import android.os.Handler
import com.google.android.gms.tasks.Task
import java.util.concurrent.atomic.AtomicBoolean

internal class RegisterResultCallback(
    private val task: Task<Void>,
    private val finished: AtomicBoolean,
    private val main: Handler,
    private val onResult: (Boolean, String) -> Unit,
) : (Boolean, String) -> Unit {
    override fun invoke(ok: Boolean, message: String) {
        // On failure the task's exception text takes priority; message is used only when the task
        // has no exception or its localized message is null.
        val result = if (ok) {
            "Registration submitted. Document image will be reviewed later."
        } else {
            "Register failed: ${task.exception?.localizedMessage ?: message}"
        }
        LoadRepository.registerFinish(finished, main, onResult, ok, result)
    }
}
