/*
 * Bridges a Play Services task completion to LoadRepository.onSubmitComplete, passing along the
 * state captured when the listener was built.
 */
package com.evneno.shipper

import android.os.Handler
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.atomic.AtomicBoolean

internal class LoadCompleteListener(
    private val tag: String,
    private val repository: LoadRepository,
    private val key: String,
    private val params: Map<*, *>,
    private val finished: AtomicBoolean,
    private val main: Handler,
    private val onResult: (Boolean, String) -> Unit,
) : OnCompleteListener<Any> {
    /**
     * The finished flag, main handler and onResult are forwarded as the same objects, so any state
     * the creator shares with other callers stays shared.
     */
    override fun onComplete(task: Task<Any>) = LoadRepository.onSubmitComplete(
        tag,
        repository,
        key,
        params,
        finished,
        main,
        onResult,
        task,
    )
}
