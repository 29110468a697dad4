/*
 * Lets one object serve as four library callbacks: a future resolver, a critical section, a task
 * continuation and a success continuation. The callback method that gets called decides how the
 * untyped fields first, second and third are cast, and a field of the wrong type fails with a
 * ClassCastException at that cast. kind is stored but none of these methods read it. The secondary
 * constructor builds the coroutine case with kind 1.
 */
package com.fenmeria.activity.settings

import android.app.Activity
import android.view.View
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.DirectExecutor
import androidx.work.`ListenableFutureKt$$ExternalSyntheticLambda1`
import androidx.work.`ListenableFutureKt$launchFuture$1$2`
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsTasks
import com.google.firebase.functions.FirebaseContextProvider
import com.fenmeria.activity.addons.AddonDiscoveryActivity
import com.fenmeria.activity.addons.AddonDiscoveryManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The branches of SettingsMultiCallback that stay out of the build (this file is in
 * build/excluded.txt), in their first-commit order:
 * - attachCompleter (the coroutine-to-future bridge, with its kind-1 constructor): the
 *   completer's cancellationFuture is private in androidx.concurrent, and the work-runtime
 *   lambdas it names are that library's own;
 * - execute: datatransport's DefaultScheduler lambda, private to that library;
 * - the two then(...): FirebaseContextProvider (functions, not served) and Crashlytics'
 *   private CrashlyticsTasks lambda.
 * Nothing in the app builds SettingsMultiCallback for these.
 */
internal class SettingsMultiCallbackLibraryBranches(
    @JvmField val first: Any?,
    @JvmField val kind: Int,
    @JvmField val second: Any?,
    @JvmField val third: Any?
) : CallbackToFutureAdapter.Resolver<Any?>,
    SynchronizationGuard.CriticalSection<Any?>,
    Continuation<Any?, Any?>,
    SuccessContinuation<Any?, Any?> {

    /**
     * Reads first as the coroutine context, second as the start mode and third as the block. It
     * returns the launched Job as the resolver's result.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        val context = first as CoroutineContext
        val start = second as CoroutineStart
        val block = third as Function2<CoroutineScope, kotlin.coroutines.Continuation<Any?>, Any?>
        // This is null when the context carries no Job; it is passed on as it is.
        val job = context[Job]
        val cancelJob = `ListenableFutureKt$$ExternalSyntheticLambda1`(job, 0)
        val executor = DirectExecutor.INSTANCE
        val cancellationFuture = completer.cancellationFuture
        // Once the future has a cancellation future, cancelling it runs cancelJob on the caller's
        // thread through the direct executor, which reaches the job taken from the context.
        if (cancellationFuture != null) {
            cancellationFuture.addListener(cancelJob, executor)
        }
        // The block is wrapped with the completer, so the coroutine's outcome is meant to complete
        // the future.
        return CoroutineScope(context).launch(
            start = start,
            block = `ListenableFutureKt$launchFuture$1$2`(block, completer, null) as suspend CoroutineScope.() -> Unit
        )
    }

    /**
     * Hands the three fields to the scheduler routine as the scheduler, the transport context and
     * the event, and returns that routine's result.
     */
    override fun execute(): Any? {
        return DefaultScheduler.`$r8$lambda$GlqmrSMOOB_fezGeVe6EN3_zTX0`(
            first as DefaultScheduler,
            second as TransportContext,
            third as EventInternal
        )
    }

    /**
     * The success value is cast to Void?, so only null or a Void result passes.
     */
    override fun then(result: Any?): Task<Any?> {
        return FirebaseContextProvider.`$r8$lambda$9cIz17zptJjj8w0g91ElBDgqk_c`(
            first as Task<*>,
            second as FirebaseContextProvider,
            third as Task<*>,
            result as Void?
        )
    }

    /**
     * (context, start, function) becomes (first, second, third), with kind fixed at 1.
     */
    constructor(context: CoroutineContext, start: CoroutineStart, function: Function2<*, *, *>) :
        this(context, 1, start, function)

    /**
     * Passes the completion source, the flag and the token source, together with the finished
     * task.
     */
    override fun then(task: Task<Any?>): Any? {
        return CrashlyticsTasks.`$r8$lambda$OOY_G5nBeAuFGnnaztKKy0tKXb0`(
            first as TaskCompletionSource<*>,
            second as AtomicBoolean,
            third as CancellationTokenSource,
            task
        )
    }
}
