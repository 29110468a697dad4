package androidx.work

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.MutableLiveData
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager
import com.google.firebase.inappmessaging.internal.`InAppMessageStreamManager$$ExternalSyntheticLambda11`
import com.google.firebase.inappmessaging.internal.`InAppMessageStreamManager$$ExternalSyntheticLambda5`
import com.google.firebase.inappmessaging.internal.`InAppMessageStreamManager$$ExternalSyntheticLambda7`
import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse
import io.reactivex.functions.Function
import java.io.Serializable
import java.util.concurrent.Executor

/**
 * The parts of TableRezervationCustomerPickListener that stay out of the build (this file is in
 * build/excluded.txt): in-app messaging's campaign fetch (a library no served package has) and
 * work-runtime's operation future (the served work-runtime builds its own). Nothing in the app
 * builds the lambda for these; its customer pick for the reservation screen is in TableRezervationCustomerPickListener.kt.
 */
internal class TableRezervationCustomerPickListenerLibraryBranches(
    val first: Any,
    val second: Any,
    val third: Serializable,
    val fourth: Any,
    val fifth: Any,
) : CallbackToFutureAdapter.Resolver<Any>, Function<Any, Any> {

    /**
     * Note the swapped order: the string is stored in `third` and the lambda in `second`, which is
     * where apply reads each of them from.
     */
    constructor(
        manager: InAppMessageStreamManager,
        s: String,
        lambda: `InAppMessageStreamManager$$ExternalSyntheticLambda5`,
        lambda1: `InAppMessageStreamManager$$ExternalSyntheticLambda7`,
        lambda2: `InAppMessageStreamManager$$ExternalSyntheticLambda11`,
    ) : this(manager, lambda, s, lambda1, lambda2)

    /**
     * Valid only for instances built through the InAppMessageStreamManager constructor. On any
     * other instance the casts throw ClassCastException.
     */
    override fun apply(o: Any): Any {
        return InAppMessageStreamManager.`$r8$lambda$x5fu2nuimZTftqkHXp8KrHBfQjI`(
            first as InAppMessageStreamManager, third as String, second as `InAppMessageStreamManager$$ExternalSyntheticLambda5`,
            fourth as `InAppMessageStreamManager$$ExternalSyntheticLambda7`, fifth as `InAppMessageStreamManager$$ExternalSyntheticLambda11`,
            o as FetchEligibleCampaignsResponse
        )
    }

    /**
     * Returns once the runnable is queued. The future completes only when that runnable sets or
     * fails the completer, so an executor that never runs it leaves the future pending.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any>): Any {

        (first as Executor).execute(
            `OperationKt$$ExternalSyntheticLambda1`(
                second as Tracer,
                third as String,
                fourth as () -> Any?,
                fifth as MutableLiveData<Any?>,
                completer,
                0,
            )
        )
        return Unit
    }
}
