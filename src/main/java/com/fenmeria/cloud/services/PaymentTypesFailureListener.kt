package com.fenmeria.cloud.services

import com.google.android.gms.tasks.OnFailureListener
import kotlin.jvm.internal.Ref

/**
 * The payment types of the cloud download could not be read: the download ends.
 */
class PaymentTypesFailureListener(
    private val foreground: GetCloudDataServiceForeground,
    private val downloadCompleted: Ref.BooleanRef,
    private val classId: Int
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        foreground.log.error("Error -> getPaymentTypesFromCloud", e)
        downloadCompleted.element = false
        foreground.finishProgram()
    }
}
