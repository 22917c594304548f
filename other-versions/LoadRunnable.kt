/*
 * Wraps a submit request as a Runnable so it can be posted or run on a thread; run hands every
 * captured field to LoadRepository.runSubmit.
 */
package com.evneno.shipper

import android.net.Uri
import android.os.Handler
import java.util.concurrent.atomic.AtomicBoolean

internal class LoadRunnable(
    private val repository: LoadRepository,
    private val userId: String,
    private val fileUri: Uri,
    private val path: String,
    private val mimeType: String,
    private val docType: String,
    private val fileName: String,
    private val main: Handler,
    private val finished: AtomicBoolean,
    private val onResult: (Boolean, String) -> Unit,
) : Runnable {
    /**
     * The finished flag is passed as the same AtomicBoolean object, so its state is the one the
     * creator holds.
     */
    override fun run() = LoadRepository.runSubmit(
        repository,
        userId,
        fileUri,
        path,
        mimeType,
        docType,
        fileName,
        main,
        finished,
        onResult,
    )
}
