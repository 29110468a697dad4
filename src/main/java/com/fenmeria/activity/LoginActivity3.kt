package com.fenmeria.activity

import android.app.ProgressDialog

import com.google.firebase.functions.FirebaseFunctions

import io.grpc.Status
import io.grpc.internal.CallTracer
import io.grpc.internal.ManagedChannelImpl
import io.grpc.internal.`ManagedChannelImpl$ChannelStreamProvider$1RetryStream`
import io.grpc.internal.RetriableStream

import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Future

class LoginActivity3(
    @JvmField val `this$0`: Any?,
    @JvmField val `val$payload`: Any?,
    @JvmField val `val$sendingDialog`: Any?,
    @JvmField val `val$didRetry`: Any?,
    @JvmField val `val$performCallableHolder`: Any?,
    i: Int
) : Runnable {
    @JvmField val `$r8$classId`: Int = i

    /**
     * The classId picks the job. Branch 0 makes a callable request, and every other value commits
     * a retriable stream.
     */
    override fun run() {
        when (`$r8$classId`) {
            0 -> {
                // Passing this lets the failure listener reach the enclosing activity. The shared
                // didRetry flag and callable holder let it repeat the request at most once.
                FirebaseFunctions.getInstance().getHttpsCallable("requestPasswordResetCode").call(`val$payload` as HashMap<*, *>).addOnSuccessListener(LoginActivity3ExternalSyntheticLambda0(0, this, `val$sendingDialog` as ProgressDialog)).addOnFailureListener(LoginActivity3ExternalSyntheticLambda1(this, `val$didRetry` as BooleanArray, `val$performCallableHolder` as Array<Runnable>, `val$sendingDialog` as ProgressDialog, 0))
                return
            }
            else -> {
                for (substream in `val$payload` as Collection<RetriableStream.Substream>) {
                    // Streams are compared by identity, so every substream except the committed
                    // one is cancelled.
                    if (substream !== (`val$sendingDialog` as RetriableStream.Substream?)) {
                        substream.stream.cancel(`ManagedChannelImpl$ChannelStreamProvider$1RetryStream`.CANCELLED_BECAUSE_COMMITTED)
                    }
                }
                val future = `val$didRetry` as Future<*>?
                if (future != null) {
                    // cancel(false) does not interrupt a task that is already running; it only
                    // stops one that has not started.
                    future.cancel(false)
                }
                val future2 = `val$performCallableHolder` as Future<*>?
                if (future2 != null) {
                    future2.cancel(false)
                }
                val retryStream = `this$0` as `ManagedChannelImpl$ChannelStreamProvider$1RetryStream`
                val uncommittedRetriableStreamsRegistry: CallTracer = (retryStream.`this$1`.`val$supplier` as ManagedChannelImpl).uncommittedRetriableStreamsRegistry
                // Removing this stream and checking whether the set is empty happen under one
                // lock, so only one caller can see the set go empty.
                val status: Status? = synchronized(uncommittedRetriableStreamsRegistry.timeProvider) {
                    (uncommittedRetriableStreamsRegistry.callsStarted as HashSet<Any?>).remove(retryStream)
                    if ((uncommittedRetriableStreamsRegistry.callsStarted as HashSet<Any?>).isEmpty()) {
                        val succeeded = uncommittedRetriableStreamsRegistry.callsSucceeded as Status?
                        uncommittedRetriableStreamsRegistry.callsStarted = HashSet<Any?>()
                        succeeded
                    } else {
                        null
                    }
                }
                // Shutdown runs outside the lock, and only when the last stream was removed and a
                // status had been stored.
                if (status != null) {
                    (uncommittedRetriableStreamsRegistry.callsFailed as ManagedChannelImpl).delayedTransport.shutdown(status)
                    return
                }
                return
            }
        }
    }
}
