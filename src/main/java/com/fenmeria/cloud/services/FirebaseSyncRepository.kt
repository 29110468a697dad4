package com.fenmeria.cloud.services

import android.content.Context
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.Util
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Brings the account's older orders from the cloud store into this device's archive, for
 * FirebaseSynchService. Order ids are creation times in milliseconds, so an id window is a time
 * window.
 */
class FirebaseSyncRepository(val context: Context) {
    val log: Logger = LoggerFactory.getLogger(FirebaseSyncRepository::class.java)

    /**
     * Stores the account's orders whose id lies above fromId and below toId in the archive (orders
     * already on this device are left as they are). Afterwards LAST_CLOUD_ARCHIVE_ORDER_ID is
     * fromId and LAST_CLOUD_ORDER_GET_STATE ALL_ORDER_DATA_COMPLETED. A failed read changes
     * nothing, so the next run tries again.
     */
    fun getWaitingOrderDataFromCloud(fromId: Long, toId: Long) {
        val masterMail = AppData.masterMail ?: return
        val component = AppData.mainApplication.component!! as DaggerAppComponent
        val orderService = component.orderService as OrderServiceImpl
        val settingsService = component.settingsService as SettingsServiceImpl
        FirebaseFirestore.getInstance().collection(Constants.FireStoreCollections.VERSION.description)
                .document(Constants.FireStoreCollections.USERS.description)
                .collection(masterMail)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.ORDER.description)
                .whereGreaterThan("id", fromId)
                .get()
                .addOnSuccessListener { snapshot ->
                    var stored = 0
                    for (document in snapshot.documents) {
                        val order = document.toObject(Order::class.java) ?: continue
                        if (order.id >= toId || orderService.getOrder(order.id) != null || orderService.getArchiveOrder(order.id) != null) {
                            continue
                        }
                        // As the cloud download stores an order: a missing item, payment or edit
                        // history list is an empty one.
                        if (order.orderItemList == null) order.orderItemList = ArrayList()
                        if (order.paymentList == null) order.paymentList = ArrayList()
                        if (order.editHistoryList == null) order.editHistoryList = ArrayList()
                        try {
                            orderService.insertArchieveOrder(order)
                            stored++
                        } catch (e: Exception) {
                            log.error("getWaitingOrderDataFromCloud ${order.id}: " + Util.getErrorMsg(e))
                        }
                    }
                    log.info("getWaitingOrderDataFromCloud $fromId..$toId -> $stored")
                    settingsService.insertOrUpdate("LAST_CLOUD_ARCHIVE_ORDER_ID", fromId.toString())
                    settingsService.insertOrUpdate("LAST_CLOUD_ORDER_GET_STATE", Constants.LastCloudOrderGetState.ALL_ORDER_DATA_COMPLETED.description)
                }
                .addOnFailureListener { e -> log.error("getWaitingOrderDataFromCloud: " + Util.getErrorMsg(e)) }
    }
}
