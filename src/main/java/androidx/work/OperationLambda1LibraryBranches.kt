package androidx.work

import android.content.Context
import android.os.Trace
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.core.ComponentProvider
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.remote.GrpcMetadataProvider
import kotlin.ResultKt

/**
 * The parts of `OperationKt$$ExternalSyntheticLambda1` that stay out of the build (this file is in
 * build/excluded.txt): work-runtime's traced operation and Firestore's client start, private
 * internals of those libraries (the served ones build their own). Nothing in the app builds the
 * lambda for these; its app branches are in OperationLambda1.kt.
 */
internal class OperationLambda1LibraryBranches(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val classId: Int,
) : Runnable {

    public override fun run() {
        when (classId) {
            0 -> {
                val tracer = first as Tracer
                val tag = second as String
                val runnable = third as () -> Any?
                val liveData = fourth as MutableLiveData<Any?>
                val completer = fifth as CallbackToFutureAdapter.Completer<Any>

                tracer.javaClass
                // The flag is read once, so beginSection and endSection stay paired even if
                // tracing is toggled while the runnable runs.
                val isTraceEnabled = ResultKt.`isEnabled$1`()
                try {
                    if (isTraceEnabled) {
                        tracer.javaClass
                        Trace.beginSection(ResultKt.truncatedTraceSectionLabel(tag))
                    }
                    try {
                        runnable()
                        var success = SystemClock.SUCCESS
                        // postValue can be called from any thread; setValue would require the main
                        // thread.
                        liveData.postValue(success)
                        completer.set(success)
                    } catch (throwable: Throwable) {
                        liveData.postValue(Operation.State.FAILURE(throwable))
                        completer.setException(throwable)
                    }
                } finally {
                    if (isTraceEnabled) {
                        Trace.endSection()
                    }
                }
            }
            1 -> {
                FirestoreClient.`$r8$lambda$e7Jq5jRm_qfkoV2_OBI2jp2ezGs`(
                    first as FirestoreClient,
                    second as TaskCompletionSource<*>,
                    third as Context,
                    fourth as ComponentProvider,
                    fifth as GrpcMetadataProvider,
                )
            }
        }
    }
}
