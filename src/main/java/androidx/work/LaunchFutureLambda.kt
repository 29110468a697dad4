/*
 * Holds one suspend function object that picks one of eight bodies by classId and runs it on three
 * untyped payloads, each cast to the type its body needs. Branch 0 runs a suspend block and
 * settles a CallbackToFutureAdapter completer with its value, error or cancellation, and branch 2
 * starts a ListenableWorker and awaits it. Branches 3 and 4 feed network and constraint states to
 * listeners, branch 5 saves a password credential, branch 6 sends one value, and the default
 * drains a ChannelFlow into a collector. Payloads and classId must be chosen together, since a
 * mismatch fails a cast at invoke time. Only branches 0, 3 and the default read the scope
 * argument.
 */
package androidx.work

import android.net.Uri
import android.os.Build
import android.view.InputEvent
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CreatePasswordResponse
import androidx.credentials.exceptions.CreateCredentialException
import androidx.datastore.core.`SimpleActor$1`
import androidx.datastore.core.`SimpleActor$offer$2`
import androidx.privacysandbox.ads.adservices.java.measurement.MeasurementManagerFutures
import androidx.room.`CoroutinesRoom$Companion$createFlow$1`
import androidx.room.`SharedSQLiteStatement$stmt$2`
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.WorkerWrapperKt
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.IndividualNetworkCallback
import androidx.work.impl.constraints.NetworkRequestConstraintController
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.constraints.SharedNetworkCallback
import androidx.work.impl.constraints.`SharedNetworkCallback$addCallback$2`
import androidx.work.impl.constraints.WorkConstraintsTrackerKt
import androidx.work.impl.constraints.`WorkConstraintsTrackerKt$listen$1$1`
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.WorkForegroundUpdater
import com.firebase.ui.auth.FirebaseUiException
import com.firebase.ui.auth.data.model.Resource
import com.firebase.ui.auth.ui.credentials.CredentialSaveActivity
import com.firebase.ui.auth.viewmodel.credentialmanager.CredentialManagerHandler
import io.grpc.internal.CallTracer
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import jxl.write.biff.WritableFonts
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The completion continuation is supplied by the coroutine machinery on each invoke.
@OptIn(InternalCoroutinesApi::class)
class `ListenableFutureKt$launchFuture$1$2`(
    private val payload: Any?,
    private val payload2: Any?,
    private val payload3: Any?,
    continuation: Continuation<*>?,
    private val classId: Int,
) : suspend (Any?) -> Any? {

    /**
     * Leaves payload null, so it suits only branches that never read payload (0, 3, 6 and the
     * default); branches 1, 2, 4 and 5 cast payload to a non-null type and would throw.
     */
    constructor(
        payload2: Any?,
        payload3: Any?,
        continuation: Continuation<*>?,
        classId: Int,
    ) : this(null, payload2, payload3, continuation, classId)

    /**
     * Builds the branch 0 form: the suspend block goes into payload2 and the completer into
     * payload3.
     */
    constructor(
        function: Function2<*, *, *>,
        completer: CallbackToFutureAdapter.Completer<*>,
        continuation: Continuation<*>?,
    ) : this(null, function, completer, continuation, 0)

    /**
     * Returns Unit from most branches; branch 2 returns whatever awaitWithin yields, and branch 6
     * returns a ChannelResult.
     */
    override suspend fun invoke(scope: Any?): Any? {
        when (classId) {
            0 -> {
                val completer = payload3 as CallbackToFutureAdapter.Completer<Any?>
                val coroutineScope = scope as CoroutineScope
                try {
                    // The completer is set only after the block returns normally, and its return
                    // value becomes the future's value.
                    completer.set((payload2 as suspend (CoroutineScope) -> Any?).invoke(coroutineScope))
                } catch (e: CancellationException) {
                    // Cancel the future without reporting the cancellation back to the completer
                    completer.attemptedSetting = true
                    val future = completer.future
                    // Future.cancel returns true only when this call did the cancelling, so a
                    // future that already completed keeps its tag and references.
                    if (future != null && future.delegate.cancel(true)) {
                        completer.tag = null
                        completer.future = null
                        completer.cancellationFuture = null
                    }
                } catch (th: Throwable) {
                    // Any other Throwable, Errors included, fails the future instead of
                    // propagating out of the coroutine.
                    completer.setException(th)
                }
                return Unit
            }
            1 -> {
                // Registers a measurement source for the URI and input event; the call's own
                // result is not passed on, and invoke returns Unit.
                val measurementManager = (payload as MeasurementManagerFutures.Api33Ext5JavaImpl).mMeasurementManager
                val uri = payload2 as Uri
                val inputEvent = payload3 as InputEvent
                measurementManager.registerSource(uri, inputEvent)
                return Unit
            }
            2 -> {
                val listenableWorker = payload2 as ListenableWorker
                val workerWrapper = payload as WorkerWrapper
                val workSpec = workerWrapper.workSpec
                val context = workerWrapper.appContext
                val foregroundUpdater = payload3 as WorkForegroundUpdater
                // Expedited work before API 31 runs its foreground setup on the main thread first
                if (workSpec.expedited && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    // The executor is read from the task executor's callsFailed field. Because
                    // withContext suspends until the foreground block finishes, startWork below
                    // runs only after that setup is done.
                    val mainThreadExecutor = (workerWrapper.workTaskExecutor as CallTracer).callsFailed as Executor
                    withContext(
                        mainThreadExecutor.asCoroutineDispatcher(),
                        `CoroutinesRoom$Companion$createFlow$1`(
                            listenableWorker,
                            workSpec,
                            foregroundUpdater,
                            context,
                            null,
                            1,
                        ) as suspend CoroutineScope.() -> Any?,
                    )
                }
                Logger.LogcatLogger.get().debug(
                    WorkerWrapperKt.TAG,
                    "Starting work for " + workSpec.workerClassName,
                )
                // startWork returns a future, and awaitWithin suspends on it with the worker; its
                // result is this branch's return value.
                val startWork = listenableWorker.startWork()
                return WorkerWrapperKt.awaitWithin(startWork, listenableWorker)
            }
            3 -> {
                val producerScope = scope as ProducerScope<Any?>
                val requiredNetworkRequest = (payload2 as Constraints).requiredNetworkRequest
                // With no required network request, the channel is closed without a cause, so
                // collectors see the flow end with nothing emitted and no callback registered.
                if (requiredNetworkRequest == null) {
                    producerScope.close(null)
                    return Unit
                }
                // The child job is launched before any callback is registered, and it is handed to
                // onConstraintState below together with the producer scope.
                val job = producerScope.launch(
                    block = `SimpleActor$offer$2`(
                        payload3 as NetworkRequestConstraintController,
                        producerScope,
                        null,
                        7,
                    ) as suspend CoroutineScope.() -> Unit,
                )
                val onConstraintState = `SimpleActor$1`(4, job, producerScope)
                val unregister: `SharedNetworkCallback$addCallback$2`
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val connectivityManager = (payload3 as NetworkRequestConstraintController).connManager
                    // The requests map is read and written only under requestsLock. The shared
                    // callback is registered only when the map was empty before this put, so one
                    // registration serves every request. A put for a request already in the map
                    // replaces its listener without registering again.
                    synchronized(SharedNetworkCallback.requestsLock) {
                        val requests = SharedNetworkCallback.requests
                        val isFirstRequest = requests.isEmpty()
                        requests.put(requiredNetworkRequest, onConstraintState)
                        if (isFirstRequest) {
                            Logger.LogcatLogger.get().debug(
                                WorkConstraintsTrackerKt.TAG,
                                "NetworkRequestConstraintController register shared callback",
                            )
                            connectivityManager.registerDefaultNetworkCallback(SharedNetworkCallback)
                        }
                    }
                    // Mode 0 ties the unregister action to this request and the shared callback.
                    unregister = `SharedNetworkCallback$addCallback$2`(
                        requiredNetworkRequest,
                        0,
                        connectivityManager,
                        SharedNetworkCallback,
                    )
                } else {
                    val connectivityManager = (payload3 as NetworkRequestConstraintController).connManager
                    val individualNetworkCallback = IndividualNetworkCallback(onConstraintState)
                    // Stays false unless registerNetworkCallback returned normally, and it is
                    // passed into the unregister action with mode 3.
                    val registered = Ref.BooleanRef()
                    try {
                        Logger.LogcatLogger.get().debug(
                            WorkConstraintsTrackerKt.TAG,
                            "NetworkRequestConstraintController register callback",
                        )
                        connectivityManager.registerNetworkCallback(
                            requiredNetworkRequest,
                            individualNetworkCallback,
                        )
                        registered.element = true
                    } catch (exc: java.lang.RuntimeException) {
                        // The exception is matched by class name, case-sensitive. Only names
                        // ending in TooManyRequestsException are absorbed; every other
                        // RuntimeException is rethrown.
                        if (!exc.javaClass.getName().endsWith("TooManyRequestsException", false)
                        ) {
                            throw exc
                        } else {
                            Logger.LogcatLogger.get().debug(
                                WorkConstraintsTrackerKt.TAG,
                                "NetworkRequestConstraintController couldn't register callback",
                                exc,
                            )
                            // When registration is refused, listeners are told at once that
                            // constraints are not met, and registered stays false.
                            onConstraintState.invoke(
                                ConstraintsState.ConstraintsNotMet(7),
                            )
                        }
                    }
                    unregister = `SharedNetworkCallback$addCallback$2`(
                        registered,
                        3,
                        connectivityManager,
                        individualNetworkCallback,
                    )
                }
                // Suspends until the channel closes or the scope is cancelled, then runs the
                // unregister action, so callbacks live exactly as long as the flow is collected.
                producerScope.awaitClose(`SharedSQLiteStatement$stmt$2`(unregister) as () -> Unit)
                return Unit
            }
            4 -> {
                val workSpec = payload2 as WorkSpec
                // collect suspends for as long as the tracked flow runs and hands each state to
                // the listener together with this WorkSpec.
                val track = (payload as WritableFonts).track(workSpec)
                track.collect(
                    `WorkConstraintsTrackerKt$listen$1$1`(payload3 as OnConstraintsStateChangedListener, workSpec),
                )
                return Unit
            }
            5 -> {
                val credentialManagerHandler = payload as CredentialManagerHandler
                try {
                    // createCredential suspends until the credential manager answers or throws.
                    val createCredentialResponse = credentialManagerHandler.credentialManager.createCredential(
                        payload2 as CredentialSaveActivity,
                        payload3 as CreatePasswordRequest,
                    )
                    // A non-null response reports the handler's stored response as success; a null
                    // one becomes a failure with its own message.
                    if ((createCredentialResponse as CreatePasswordResponse?) != null) {
                        credentialManagerHandler.setResult(
                            Resource.forSuccess(credentialManagerHandler.response!!),
                        )
                    } else {
                        credentialManagerHandler.setResult(
                            Resource.forFailure(
                                FirebaseUiException(0, "Received null response from Credential Manager."),
                            ),
                        )
                    }
                } catch (e: CreateCredentialException) {
                    // This catch must come before the general Exception catch, so
                    // credential-manager errors keep their own message and every other exception
                    // gets the generic one.
                    credentialManagerHandler.setResult(
                        Resource.forFailure(
                            FirebaseUiException(
                                0,
                                "Error saving credential with Credential Manager.",
                                e,
                            ),
                        ),
                    )
                } catch (e: Exception) {
                    credentialManagerHandler.setResult(
                        Resource.forFailure(
                            FirebaseUiException(0, "Unexpected error saving credential.", e),
                        ),
                    )
                }
                return Unit
            }
            6 -> {
                val sendChannel = payload2 as SendChannel<Any?>
                // send suspends until the channel accepts the value. Any Throwable, a closed
                // channel included, is returned as ChannelResult.closed instead of being thrown.
                return try {
                    sendChannel.send(payload3)
                    ChannelResult.success(Unit)
                } catch (th: Throwable) {
                    ChannelResult.closed<Unit>(th)
                }
            }
            else -> {
                // produceImpl starts a producer channel in this scope, and emitAll forwards each
                // element to the collector until that channel closes.
                val coroutineScope = scope as CoroutineScope
                val flowCollector = payload2 as FlowCollector<Any?>
                flowCollector.emitAll(
                    (payload3 as ChannelFlow<Any?>).produceImpl(coroutineScope),
                )
                return Unit
            }
        }
    }
}
