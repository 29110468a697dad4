/*
 * Copies each downloaded payment-type document into the local database and counts it in testRound.
 * It then reads the account's global settings document and hands it to the download callback for
 * step 5, or calls finishProgram if that read fails. testRound and downloadCompleted are Ref
 * holders, so the code that created this listener sees every change made here.
 */
package com.fenmeria.cloud.services

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot
import com.fenmeria.model.Constants
import com.fenmeria.model.Payment_Type
import com.fenmeria.util.Util
import kotlin.jvm.internal.Ref

/**
 * Stores the payment types read by the cloud download, then reads the global settings document
 * and hands it to the download callback that stores it and ends the download (classId 5).
 */
class PaymentTypesCallback(
    private val foreground: GetCloudDataServiceForeground,
    private val userId: String,
    private val testRound: Ref.IntRef,
    private val downloadCompleted: Ref.BooleanRef,
    private val classId: Int
) : OnSuccessListener<QuerySnapshot> {

    override fun onSuccess(result: QuerySnapshot) {
        for (document in result) {
            try {
                foreground.insertPaymentTypeFromCloudToLocalDb(document.toObject(Payment_Type::class.java))
            } catch (e: Exception) {
                foreground.logger.recordException("Error -> insertPaymentTypeFromCloudToLocalDb", Util.getErrorMsg(e), e)
            }
            // The count sits outside the try, so it counts every document, even one whose insert
            // threw. For example, three documents with one failing still add 3.
            testRound.element++
        }
        // The shared read counter grows by the number of documents read, not by one per query.
        foreground.threadSafeFBReadCounter.getAndAdd(result.size())
        foreground.log.info("SuccessFull -> getPaymentTypesFromCloud(${result.size()})")
        // The flag is set before the settings read starts, and the failure branch below does not
        // clear it.
        downloadCompleted.element = true
        foreground.db.collection(Constants.FireStoreCollections.VERSION.description)
            .document(Constants.FireStoreCollections.USERS.description).collection(userId)
            .document(Constants.FireStoreCollections.DB_TABLES.description)
            .collection(Constants.TableName.SETTINGS.description)
            .document(Constants.FireStoreCollections.GlOBAL_SETTINGS.description)
            .get()
            .addOnSuccessListener { GetCloudDataServiceForegroundCallback(foreground, userId, 5).invoke(it) }
            .addOnFailureListener { foreground.finishProgram() }
    }
}
