/*
 * Commits one retriable stream. It cancels every other substream and both pending futures, then
 * removes the stream from the channel's registry. The fields are used positionally: `val$payload`
 * holds the substreams, `val$sendingDialog` the substream that is kept, and `val$didRetry` and
 * `val$performCallableHolder` the futures to drop. When the removal leaves the registry's set
 * empty and a status is stored in callsSucceeded, the delayed transport is shut down with that
 * status.
 */
package com.fenmeria.activity

import io.grpc.Status
import io.grpc.internal.CallTracer
import io.grpc.internal.ManagedChannelImpl
import io.grpc.internal.`ManagedChannelImpl$ChannelStreamProvider$1RetryStream`
import io.grpc.internal.RetriableStream

import java.util.HashSet
import java.util.concurrent.Future

/**
 * The branch of LoginActivity3 that stays out of the build (this file is in build/excluded.txt):
 * grpc's retriable stream commit, which reaches grpc-core's private internals (RetriableStream,
 * ManagedChannelImpl's registry and delayed transport) that no served package offers. Nothing in
 * the app builds LoginActivity3 with a classId other than 0.
 */
internal class LoginActivity3LibraryBranches(
    val `this$0`: Any?,
    val `val$payload`: Any?,
    val `val$sendingDialog`: Any?,
    val `val$didRetry`: Any?,
    val `val$performCallableHolder`: Any?
) : Runnable {
    /**
     * The when has only an else branch, so every run takes the same path.
     */
    override fun run() {
        when {
            else -> {
                for (substream in `val$payload` as Collection<RetriableStream.Substream>) {
                    // This is an identity comparison. The kept substream survives, and every other
                    // one is cancelled with CANCELLED_BECAUSE_COMMITTED. If `val$sendingDialog` is
                    // null, all substreams are cancelled.
                    if (substream !== (`val$sendingDialog` as RetriableStream.Substream?)) {
                        substream.stream.cancel(`ManagedChannelImpl$ChannelStreamProvider$1RetryStream`.CANCELLED_BECAUSE_COMMITTED)
                    }
                }
                // Either future may be null and is then skipped. cancel(false) lets a task that
                // has already started run to completion instead of interrupting it.
                val future = `val$didRetry` as Future<*>?
                if (future != null) {
                    future.cancel(false)
                }
                val future2 = `val$performCallableHolder` as Future<*>?
                if (future2 != null) {
                    future2.cancel(false)
                }
                val retryStream = `this$0` as `ManagedChannelImpl$ChannelStreamProvider$1RetryStream`
                // The registry is reached through the retry stream's outer provider, whose
                // `val$supplier` must be a ManagedChannelImpl.
                val uncommittedRetriableStreamsRegistry: CallTracer = (retryStream.`this$1`.`val$supplier` as ManagedChannelImpl).uncommittedRetriableStreamsRegistry
                // The set is changed only while the lock on timeProvider is held. So the removal,
                // the emptiness check and the reset happen as one step relative to other holders
                // of that lock.
                val status: Status? = synchronized(uncommittedRetriableStreamsRegistry.timeProvider) {
                    (uncommittedRetriableStreamsRegistry.callsStarted as HashSet<Any?>).remove(retryStream)
                    // Example: with two streams registered, committing the first leaves one entry,
                    // so the block yields null. Committing the second empties the set, which is
                    // then replaced by a fresh HashSet, and the block yields callsSucceeded.
                    if ((uncommittedRetriableStreamsRegistry.callsStarted as HashSet<Any?>).isEmpty()) {
                        val succeeded = uncommittedRetriableStreamsRegistry.callsSucceeded as Status?
                        uncommittedRetriableStreamsRegistry.callsStarted = HashSet<Any?>()
                        succeeded
                    } else {
                        null
                    }
                }
                // The shutdown runs outside the lock, using the status read inside it. If no
                // status was stored, or streams remain, the run ends without a shutdown.
                if (status != null) {
                    (uncommittedRetriableStreamsRegistry.callsFailed as ManagedChannelImpl).delayedTransport.shutdown(status)
                    return
                }
                return
            }
        }
    }
}
