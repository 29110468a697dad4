package com.fenmeria.cloud.repositories

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestoreException
import com.fenmeria.cloud.services.FirebaseSyncRepositoryLambda1
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.services.CustomerService
import com.fenmeria.services.CustomerServiceImpl
import com.fenmeria.services.ExpenseService
import com.fenmeria.services.ExpenseServiceImpl
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuService
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.RezervationServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.StockHistoryServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserLicenseServiceImp
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.LoggerUtil
import java.util.Date
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import org.slf4j.Logger

/**
 * Replays cloud operations on the local tables through the service fields below. Most paths end in
 * exactly one refreshSyncDatenew call, made either directly in the companion handler or by the
 * success listener of the Firestore read it starts.
 */
class CloudDataSyncRepository {
    @JvmField
    val log: Logger

    /**
     * Flow tracing written for every received operation, whether applied or skipped.
     */
    @JvmField
    val logger: LoggerUtil

    /**
     * The companion reaches the private services through the repository's getter calls and casts
     * them to their Impl classes. A service of any other class makes that cast throw
     * ClassCastException, which the companion's catch logs.
     */
    private lateinit var mealService: MealService
    private lateinit var customerService: CustomerService
    private lateinit var tableService: TableService
    private lateinit var userService: UserService
    private lateinit var settingsService: SettingsService
    /**
     * These four services are public and read directly by the companion. Each must be assigned
     * before an operation for its table arrives. Otherwise the lateinit read throws
     * UninitializedPropertyAccessException and the operation is only logged.
     */
    lateinit var rezervationService: RezervationServiceImpl
    private lateinit var orderService: OrderService
    private lateinit var menuService: MenuService
    lateinit var expenseService: ExpenseService
    lateinit var stockHistoryService: StockHistoryServiceImpl
    lateinit var userLicenseService: UserLicenseServiceImp

    companion object {

        // Applies one cloud operation received in real time to its local table, unless it came from this device,
        // and then advances the sync state.
        @JvmStatic
        fun getCloudOperationsListRealTimeLambda182Lambda180(
            repository: CloudDataSyncRepository, cloudId: String?, finalFirstCloudId: String?,
            mySyncKey: String?, operationId: Long, cloudOperation: String?, operationType: Int,
            itemId: Long, syncCounter: Ref.ObjectRef<AtomicLong>, documentReference: DocumentReference,
            syncDate: Ref.ObjectRef<Date>, operationCount: Int, processedCount: Ref.IntRef,
            firebaseAuth: FirebaseAuth, licenseCloudId: String?,
            firebaseError: FirebaseFirestoreException?
        ) {
            // The cached status is reloaded from settings only when it is the empty string and a
            // stored value exists. With an empty status the gate below drops the operation, so
            // this is the only place before that gate where a stored status is recovered. Once
            // assigned, it stays in AppData for later operations.
            if ("" == AppData.cloudstatus && null != (repository.getSettingsService() as SettingsServiceImpl).getValue(
                    "cloudstatus"
                )
            ) {
                // The stored value is read a second time for the assignment rather than reusing
                // the value tested above.
                AppData.cloudstatus =
                    (repository.getSettingsService() as SettingsServiceImpl).getValue(
                        "cloudstatus"
                    )
            }

            // Decides whether this device produced the operation. From sync version 27 on, the
            // operation's cloudId is compared with finalFirstCloudId. Before that, a non-empty
            // cloudId is compared with mySyncKey. An empty cloudId falls back to looking up
            // operationId in the local cloud operations table, and an existing row there marks the
            // operation as this device's own. Kotlin == treats two nulls as equal, so from version
            // 27 a null cloudId with a null finalFirstCloudId counts as self-origin. Under the
            // older rule a null cloudId is not "", so it goes to the mySyncKey comparison.
            val ignoreSyncAsSelfOrigin = if (AppData.syncVersion >= 27) {
                cloudId == finalFirstCloudId
            } else {
                if (cloudId != "") {
                    cloudId == mySyncKey
                } else {
                    repository.isDataExists(
                        Constants.TableName.CLOUD_OPERATIONS.description,
                        operationId
                    )
                }
            }

            // Logged on every call, including operations the gate below then drops.
            repository.logger.method(
                "getCloudOperationsListRealTime",
                "CloudStatus -> " + AppData.cloudstatus,
                false
            )
            // Gate for the whole handler. When the status is empty or equals TIMEOUT, nothing
            // below runs. The operation is not applied, refreshSyncDatenew is not called, and
            // syncCounter, syncDate and processedCount are left exactly as they came in.
            if ("" != AppData.cloudstatus && Constants.ConnectedDeviceState.TIMEOUT.state != AppData.cloudstatus) {
                // Only operations from other devices are applied. The else branch only logs them
                // and advances the sync state.
                if (!ignoreSyncAsSelfOrigin) {
                    // syncCounter is a shared holder, so its value is read at this moment. The
                    // listeners started below may see a different value when they run.
                    repository.logger.flowMethodObject(
                        "getCloudOperationsListRealTime",
                        "cloudOperation TableName -> " + cloudOperation + " Operation Type -> " + operationType + " Item Id -> " + itemId,
                        CloudOperation::class.java,
                        syncCounter.element.get(),
                        false
                    )

                    // Catches anything thrown while dispatching: a local delete, a failed cast to
                    // an Impl class, the !! on the signed-in user, parsing the stored user id, or
                    // reading an unassigned lateinit service. It does not cover the success and
                    // failure listeners, because Firestore runs those later, after get() completes
                    // and this method has returned.
                    try {

                        // Dispatch is by table name first, then by operation type. INSERT and
                        // UPDATE read the item from the Firestore collection under
                        // documentReference. They hand the result, together with syncDate,
                        // syncCounter, operationCount and processedCount, to the success listener,
                        // and nothing is refreshed on those paths in this method. DELETE needs no
                        // read: it removes the row locally with the CLOUD action and calls
                        // refreshSyncDatenew right here.
                        if (cloudOperation == Constants.TableName.MEAL.description) {
                            // Matches on the numeric "id" field. A Firestore equality filter with
                            // a Long only matches numeric values, so a document that stores the id
                            // as a string is not found. Meal and menu reads are the only ones that
                            // also hand licenseCloudId to the listener.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.MEAL.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(CloudDataSyncRepositoryLambda65(repository, itemId, licenseCloudId, syncDate, syncCounter, operationCount, processedCount, firebaseError), 10))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 15))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) { // UPDATE
                                // Same lookup as the insert. The query can come back with no
                                // documents, and handling an empty result is left to the listener.
                                documentReference
                                    .collection(Constants.TableName.MEAL.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(CloudDataSyncRepositoryLambda127(repository, licenseCloudId, syncDate, syncCounter, operationCount, processedCount, itemId, 2), 21))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 26))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                (repository.getMealService() as MealServiceImpl).delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                // processedCount.element is read now as a plain Int, while the
                                // read-based branches pass the holder itself. For meals the sync
                                // state is refreshed before observers are notified; the customer
                                // branch does it in the opposite order.
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.MEAL.description
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.MEAL_CATEGORY.description) {
                            // Meal categories are keyed on "id". The success wrapper and failure
                            // handler classes differ from the meal branch, but the sync state is
                            // passed the same way.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                documentReference
                                    .collection(Constants.TableName.MEAL_CATEGORY.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda21(
                                        CloudDataSyncRepositoryLambda68(
                                            repository, itemId, syncDate, syncCounter, operationCount, processedCount, 20
                                        ), 3))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 8))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                // Update reads the same single-id query as the insert and hands
                                // the same state holders to the listener.
                                documentReference
                                    .collection(Constants.TableName.MEAL_CATEGORY.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(FirebaseSyncRepositoryLambda1(
                                        CloudDataSyncRepositoryLambda68(
                                            repository, itemId, syncDate, syncCounter, operationCount, processedCount, 26
                                        ), 1))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 19))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                // Categories are deleted by name, so the name is looked up from
                                // itemId first. If no local category has this id, nothing is
                                // deleted and no observer is told. The refresh below still runs,
                                // so the operation counts as processed either way.
                                val findName = repository.getMealCategoryService().getName(itemId)
                                if (findName != null) {
                                    repository.getMealCategoryService().delete(
                                        findName,
                                        Constants.DataOperationAction.CLOUD.action
                                    )
                                    repository.notifySyncObservers(
                                        itemId,
                                        Constants.TableName.MEAL_CATEGORY.description
                                    )
                                }
                                // Runs whether or not a category was found above.
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.MEAL_HISTORY.description) {
                            // History tables accept only INSERT, matched on the "historyId" field
                            // rather than "id". Any other operation type for them falls through
                            // every branch, so nothing is applied and refreshSyncDatenew is not
                            // called for it.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.MEAL_HISTORY.description)
                                    .whereEqualTo("historyId", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda98(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            0
                                        ), 2
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 7))
                            }
                        } else if (cloudOperation == Constants.TableName.MENU.description) {
                            // Menus are keyed on the "menuId" field, not "id". The query field has
                            // to match the field name stored in the cloud document.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.MENU.description)
                                    .whereEqualTo("menuId", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda127(
                                            repository,
                                            itemId,
                                            licenseCloudId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount
                                        ), 8
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 10))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) { // UPDATE
                                // The update passes itemId after the state holders, in a different
                                // argument order from the insert call above.
                                documentReference
                                    .collection(Constants.TableName.MENU.description)
                                    .whereEqualTo("menuId", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda127(
                                            repository,
                                            licenseCloudId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            itemId,
                                            1
                                        ), 9
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 11))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                (repository.getMenuService() as MenuServiceImpl).delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                // Refresh comes before the observer call, as for meals.
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.MENU.description
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.MENU_HISTORY.description) {
                            // Menu history is insert-only, keyed on "historyId". Updates and
                            // deletes for it are not counted.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.MENU_HISTORY.description)
                                    .whereEqualTo("historyId", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            7
                                        ), 11
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 12))
                            }
                        } else if (cloudOperation == Constants.TableName.MEALTABLE.description) {
                            // Tables are keyed on the "tableId" field.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.MEALTABLE.description)
                                    .whereEqualTo("tableId", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            8
                                        ), 12
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 13))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) { // UPDATE
                                // Update reads the same "tableId" query as the insert.
                                documentReference
                                    .collection(Constants.TableName.MEALTABLE.description)
                                    .whereEqualTo("tableId", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            itemId,
                                            9
                                        ), 13
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 14))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                (repository.getTableService() as TableServiceImpl).delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                // Refresh before notification, same order as meals and menus.
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.MEALTABLE.description
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.TABLECATEGORY.description) {
                            // Table categories are keyed on the "tableCategoryId" field.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.TABLECATEGORY.description)
                                    .whereEqualTo("tableCategoryId", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            10
                                        ), 14
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 16))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) { // UPDATE
                                // Same key as the insert; the listener receives itemId and the
                                // state holders.
                                documentReference
                                    .collection(Constants.TableName.TABLECATEGORY.description)
                                    .whereEqualTo("tableCategoryId", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            11
                                        ), 15
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 17))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                // As with meal categories, the delete goes through the name found
                                // for itemId. An unknown id deletes nothing, yet the refresh after
                                // this block still counts the operation.
                                val findName = repository.getTableCategoryService().getTableCategoryName(itemId)

                                if (findName != null) {
                                    repository.getTableCategoryService().delete(
                                        findName,
                                        Constants.DataOperationAction.CLOUD.action
                                    )
                                    repository.notifySyncObservers(
                                        itemId,
                                        Constants.TableName.MEALTABLE.description
                                    )
                                }
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.MEAL_TABLE_HISTORY.description) {
                            // Table history is insert-only on "historyId". Other types for it are
                            // neither applied nor counted.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.MEAL_TABLE_HISTORY.description)
                                    .whereEqualTo("historyId", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            12
                                        ), 16
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 18))
                            }
                        } else if (cloudOperation == Constants.TableName.USER.description) {
                            // Users are keyed on "id".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.USER.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            13
                                        ), 17
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 19))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                // Only the user update hands firebaseAuth to its listener; no
                                // other read-based branch receives it.
                                documentReference
                                    .collection(Constants.TableName.USER.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda157(
                                            repository,
                                            itemId,
                                            firebaseAuth,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount
                                        ), 18
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 20))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                // The user is read before it is deleted because its mail is needed
                                // after the row is gone. It is used to tell whether the deleted
                                // user is the one signed in or last logged in. When no local user
                                // has this id, the result is null, the activity checks are
                                // skipped, and the delete and refresh still run.
                                val user = (repository.getUserService()
                                        as UserServiceImpl).getUser(itemId)

                                (repository.getUserService() as UserServiceImpl).delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.USER.description
                                )

                                // tell the activities when the deleted user is the one currently logged in
                                if (null != user && user.mail != null) {
                                    // A mail match with the signed-in Firebase account takes
                                    // precedence over the stored user id. The !! requires a
                                    // signed-in user. With currentUser null this throws
                                    // NullPointerException after the local delete has already run.
                                    // The catch below logs it, and the refresh at the end of this
                                    // branch is not reached.
                                    if (user.mail == firebaseAuth.currentUser!!.email) {
                                        notifySyncActivityObservers("CurrentUserSyncDeleteMailLogged")
                                    } else if (null != (repository.getSettingsService() as SettingsServiceImpl).getValue(
                                            "lastUserIdLogged"
                                        )
                                    ) {
                                        // When the mail does not match, the last logged-in user id
                                        // kept in settings decides instead. getValue is read once
                                        // to test for null and again for the value.
                                        val userIdLogged =
                                            (repository.getSettingsService() as SettingsServiceImpl).getValue(
                                                "lastUserIdLogged"
                                            )
                                        // The stored id must parse as a Long. Any other text
                                        // throws NumberFormatException, which the catch below
                                        // logs, and the refresh at the end of the branch is
                                        // skipped. A user without a mail skips both checks.
                                        if (itemId == userIdLogged.toLong()) {
                                            notifySyncActivityObservers("CurrentUserSyncDelete")
                                        }
                                    }
                                }

                                // For users the refresh runs last, after the observer and activity
                                // notifications.
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.USER_AUTHORIZATIONS.description) {
                            // User authorizations are keyed on "id".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.USER_AUTHORIZATIONS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            14
                                        ), 19
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 21))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                // This listener and every CloudDataSyncRepositoryLambda71 use
                                // receive no itemId. Whatever it applies comes only from the query
                                // result and the state holders.
                                documentReference
                                    .collection(Constants.TableName.USER_AUTHORIZATIONS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda71(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            3
                                        ), 20
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 22))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                (repository.getUserService() as UserServiceImpl).deleteUserAuthWithId(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                // Authorizations are deleted by id through deleteUserAuthWithId,
                                // and no observer is notified.
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.USER_HISTORY.description) {
                            // User history is insert-only on "historyId".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.USER_HISTORY.description)
                                    .whereEqualTo("historyId", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            15
                                        ), 22
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 23))
                            }
                        } else if (cloudOperation == Constants.TableName.CUSTOMERS.description) {
                            // Customers are keyed on "id".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.CUSTOMERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            16
                                        ), 23
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 24))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.CUSTOMERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            17
                                        ), 24
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 25))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                (repository.getCustomerService() as CustomerServiceImpl).delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                // Customers notify observers before the refresh, the reverse of
                                // the meal, menu and table branches.
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.CUSTOMERS.description
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.CUSTOMER_HISTORY.description) {
                            // Customer history is insert-only on "historyId".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.CUSTOMER_HISTORY.description)
                                    .whereEqualTo("historyId", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            18
                                        ), 25
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 27))
                            }
                        } else if (cloudOperation == Constants.TableName.ORDER.description) {
                            // Orders are keyed on "id", and the insert hands operationType to the
                            // listener along with itemId.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.ORDER.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda180(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            operationType
                                        ), 26
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 28))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code || operationType == Constants.CloudOperationType.UPDATE_ORDER_ITEM.code
                                || operationType == Constants.CloudOperationType.UPDATE_ORDER_ITEM_ALL.code
                                || operationType == Constants.CloudOperationType.UPDATE_ORDER_ITEM_ZERO.code
                                || operationType == Constants.CloudOperationType.UPDATE_ORDER_ITEM_ALL_ZERO.code) {
                                // Five update variants share this one read. operationType is
                                // passed to the listener, and it is the only thing here that tells
                                // the variants apart.
                                documentReference
                                    .collection(Constants.TableName.ORDER.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda180(
                                            repository,
                                            syncCounter,
                                            operationType,
                                            syncDate,
                                            operationCount,
                                            processedCount,
                                            itemId
                                        ), 27
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 29))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                (repository.getOrderService() as OrderServiceImpl).deleteOrder(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                // Refresh before notification, as for meals.
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.ORDER.description
                                )
                            } else if (operationType == Constants.CloudOperationType.CLEAR.code) { // CLEAR
                                (repository.getOrderService() as OrderServiceImpl).deleteOrderOnDb(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                // CLEAR goes through deleteOrderOnDb instead of deleteOrder, then
                                // refreshes and notifies exactly like DELETE.
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.ORDER.description
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.POCKET_ORDERS.description) {
                            // Pocket orders are keyed on "id". Their read failures go to
                            // CloudDataSyncRepositoryLambda67 rather than
                            // CloudDataSyncRepositoryLambda100.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.POCKET_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            19
                                        ), 28
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 1))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.POCKET_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda71(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            4
                                        ), 29
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 2))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                // Pocket order deletion passes no DataOperationAction and notifies
                                // no observers.
                                repository.getPocketOrderService().deletePocketOrder(
                                    itemId
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.LENDING_ORDERS.description) {
                            // Lending, record and courier orders each read their own collection
                            // keyed on "id". Their deletes go through separate OrderServiceImpl
                            // methods and, unlike ORDER, notify no observers.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.LENDING_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda21(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            21
                                        ), 1
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 3))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.LENDING_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda21(
                                        CloudDataSyncRepositoryLambda71(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            5
                                        ), 2
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 4))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                (repository.getOrderService() as OrderServiceImpl).deleteLendingOrder(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.RECORD_ORDERS.description) {
                            // Record orders follow the same pattern as lending orders.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.RECORD_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda21(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            22
                                        ), 4
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 5))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.RECORD_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda21(
                                        CloudDataSyncRepositoryLambda71(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            6
                                        ), 5
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 6))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                (repository.getOrderService() as OrderServiceImpl).deleteRecordOrder(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.COURIER_ORDERS.description) {
                            // Courier orders follow the same pattern as lending orders.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.COURIER_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda21(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            23
                                        ), 6
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 7))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.COURIER_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda21(
                                        CloudDataSyncRepositoryLambda71(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            7
                                        ), 7
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 9))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                (repository.getOrderService() as OrderServiceImpl).deleteCourierOrder(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.EXPENSES.description) {
                            // Expenses are keyed on "id".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.EXPENSES.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda21(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            24
                                        ), 8
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 10))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                // Update passes itemId after the state holders, the same argument
                                // order as the table update.
                                documentReference
                                    .collection(Constants.TableName.EXPENSES.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda21(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            itemId,
                                            25
                                        ), 9
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 11))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                (repository.expenseService as ExpenseServiceImpl).delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                // Expense deletion uses the public expenseService field, not a
                                // getter, and refreshes before notifying.
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.EXPENSES.description
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.RESTAURANT_DATA.description) {
                            // Restaurant data handles only UPDATE. An INSERT or DELETE for it
                            // matches nothing and is not counted.
                            if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.RESTAURANT_DATA.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda27(
                                        CloudDataSyncRepositoryLambda71(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            8
                                        ), 26
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 0))
                            }
                        } else if (cloudOperation == Constants.TableName.REZERVATION.description) {
                            // Reservations are keyed on "id".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.REZERVATION.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda27(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            0
                                        ), 27
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 13))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.REZERVATION.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda27(
                                        CloudDataSyncRepositoryLambda71(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            0
                                        ), 28
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 14))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                // The public rezervationService field is read directly. If it is
                                // still unassigned, the lateinit read throws, the catch logs it,
                                // and the refresh below is skipped.
                                repository.rezervationService.delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.PAYMENT_TYPE.description) {
                            // Payment types are keyed on "id".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.PAYMENT_TYPE.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(
                                        CloudDataSyncRepositoryLambda27(
                                            CloudDataSyncRepositoryLambda68(
                                                repository,
                                                itemId,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                27
                                            ), 29
                                        )
                                    )
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 15))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.PAYMENT_TYPE.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(
                                        FirebaseSyncRepositoryLambda1(
                                            CloudDataSyncRepositoryLambda71(
                                                repository,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                9
                                            ), 2
                                        )
                                    )
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 16))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                (repository.getSettingsService() as SettingsServiceImpl).deletePaymentType(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                // Payment types are deleted through SettingsServiceImpl, and no
                                // observer is notified.
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.SALE_TAX.description) {
                            // Sale taxes are keyed on "id".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.SALE_TAX.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(
                                        FirebaseSyncRepositoryLambda1(
                                            CloudDataSyncRepositoryLambda68(
                                                repository,
                                                itemId,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                28
                                            ), 3
                                        )
                                    )
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 17))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.SALE_TAX.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(
                                        FirebaseSyncRepositoryLambda1(
                                            CloudDataSyncRepositoryLambda71(
                                                repository,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                10
                                            ), 4
                                        )
                                    )
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 18))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                (repository.getSettingsService() as SettingsServiceImpl).deleteSaleTax(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                // Sale taxes are deleted through SettingsServiceImpl, and no
                                // observer is notified.
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.UNIT_TYPE.description) {
                            // Unit types are keyed on "id".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.UNIT_TYPE.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(
                                        FirebaseSyncRepositoryLambda1(
                                            CloudDataSyncRepositoryLambda98(
                                                repository,
                                                itemId,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                1
                                            ), 5
                                        )
                                    )
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 20))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.UNIT_TYPE.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(
                                        FirebaseSyncRepositoryLambda1(
                                            CloudDataSyncRepositoryLambda71(
                                                repository,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                11
                                            ), 6
                                        )
                                    )
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 21))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DEL
                                // Unit types are deleted by the name found for itemId. Unlike the
                                // two category branches, the looked-up name is passed on without a
                                // null check.
                                repository.getUnitTypeService().delete(
                                    repository.getUnitTypeService().getName(
                                        itemId
                                    ), Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                // UnitType deleted
                            }
                        } else if (cloudOperation == Constants.TableName.SETTINGS.description) {
                            // Settings handle only UPDATE.
                            if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                // Settings live in one fixed document, GlOBAL_SETTINGS, read by
                                // path rather than queried, so itemId plays no part in the read.
                                documentReference.collection(Constants.TableName.SETTINGS.description)
                                    .document(Constants.FireStoreCollections.GlOBAL_SETTINGS.description)
                                    .get()
                                    .addOnSuccessListener(
                                        FirebaseSyncRepositoryLambda1(
                                            CloudDataSyncRepositoryLambda71(
                                                repository,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                12
                                            ), 7
                                        )
                                    )
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda67(repository, firebaseError, 22))
                            }
                        } else if (cloudOperation == Constants.TableName.SYSTEM_STATUS.description) {
                            // System status handles UPDATE and DAYEND. Any other type for it is
                            // neither applied nor counted.
                            if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                // System status is read from a fixed document id, not queried by
                                // itemId.
                                documentReference.collection(Constants.TableName.SYSTEM_STATUS.description)
                                    .document("1")
                                    .get()
                                    .addOnSuccessListener(
                                        FirebaseSyncRepositoryLambda1(
                                            CloudDataSyncRepositoryLambda71(
                                                repository,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                13
                                            ), 8
                                        )
                                    )
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 0))
                            } else if (operationType == Constants.CloudOperationType.DAYEND.code) {

                                // DAYEND is the only operation type logged at info level before
                                // its read.
                                repository.log.info("CloudOperationType -> DAYEND Procesing")

                                // DAYEND reads the same status document as an UPDATE, but unlike
                                // the update it passes itemId to the listener.
                                documentReference.collection(Constants.TableName.SYSTEM_STATUS.description)
                                    .document("1")
                                    .get()
                                    .addOnSuccessListener(
                                        CloudDataSyncRepositoryLambda102(
                                            CloudDataSyncRepositoryLambda68(
                                                repository,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                itemId,
                                                1
                                            ), 0
                                        )
                                    )
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 1))
                            }
                        } else if (cloudOperation == Constants.TableName.STOCK_HISTORY.description) {
                            // Stock history is keyed on "id" and has no UPDATE branch.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.STOCK_HISTORY.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(
                                        CloudDataSyncRepositoryLambda102(
                                            CloudDataSyncRepositoryLambda68(
                                                repository,
                                                itemId,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                2
                                            ), 29
                                        )
                                    )
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 2))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                // Deleted through the public stockHistoryService field, which must
                                // be assigned before such an operation arrives.
                                repository.stockHistoryService.deleteWithID(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.description) {
                            // Play subscription operations read the whole collection with no id
                            // filter. itemId only reaches the listener.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.description)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            3
                                        ), 1
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 3))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                // Here itemId comes before the repository in the constructor call,
                                // unlike the insert and delete calls.
                                documentReference
                                    .collection(Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.description)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            itemId,
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount
                                        ), 3
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 4))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                // A delete for this table also goes through a read. Nothing is
                                // removed or refreshed in this method; both are left to the
                                // listener.
                                documentReference
                                    .collection(Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.description)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            5
                                        ), 4
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 5))
                            }
                        } else if (cloudOperation == Constants.TableName.USER_LICENSE.description) {
                            // User licenses are keyed on "id".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.USER_LICENSE.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda68(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            6
                                        ), 5
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 6))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                // The update listener gets no itemId and works from the query
                                // result alone.
                                documentReference
                                    .collection(Constants.TableName.USER_LICENSE.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda71(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            1
                                        ), 6
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 8))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                // Deleted through the public userLicenseService field, which must
                                // be assigned before such an operation arrives.
                                repository.userLicenseService.delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else {
                            // Any table name not matched above other than PRINTER_SELECTION is
                            // counted as processed without being applied. This keeps the sync
                            // counter moving for tables this method does not handle.
                            if (cloudOperation != Constants.TableName.PRINTER_SELECTION.description) {
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                // Ends the handler for unhandled tables, so the printer selection
                                // code below runs only for PRINTER_SELECTION.
                                return
                            }
                            // Printer selection handles only INSERT_OR_UPDATE. Any other type for
                            // this table matches nothing and is neither applied nor passed to
                            // refreshSyncDatenew.
                            if (operationType == Constants.CloudOperationType.INSERT_OR_UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.PRINTER_SELECTION.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(CloudDataSyncRepositoryLambda18(
                                        CloudDataSyncRepositoryLambda71(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            2
                                        ), 7
                                    ))
                                    .addOnFailureListener(CloudDataSyncRepositoryLambda100(repository, firebaseError, 9))
                            }
                        }
                    } catch (e: Throwable) {
                        // Only the exception message is logged, not the stack trace. Returning
                        // here skips refreshSyncDatenew, so an operation that fails synchronously
                        // is not counted, although a local delete that ran before the exception
                        // stays done.
                        repository.log.error(
                            "getCloudOperationsListRealTime Error -> " + e.message
                        )
                        return
                    }
                } else {
                    // Own operations are logged under "myOperation" so they can be told apart from
                    // applied ones in the flow log.
                    repository.logger.flowMethodObject(
                        "getCloudOperationsListRealTime",
                        "myOperation TableName -> " + cloudOperation + " Operation Type -> " + operationType + " Item Id -> " + itemId,
                        CloudOperation::class.java,
                        syncCounter.element.get(),
                        false
                    )
                    // Cloud data is recived by same device so ignore it
                    val lastSyncDate = syncDate.element
                    // Own operations still go through refreshSyncDatenew, so they are counted like
                    // applied ones.
                    repository.refreshSyncDatenew(
                        syncCounter.element,
                        operationCount,
                        processedCount.element
                    )
                }
            }
        }
    }
}
