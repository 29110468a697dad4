/*
 * Turns a failed Firebase task into a logged failure and an unsent cloud operation. One listener
 * class serves many write methods: classId selects the method label passed to logFailure. The
 * branches differ only in that label and, for ids 5 and 22, the reason string. In every branch
 * logFailure runs first with the repository's logger and the exception. Its return value is cast
 * to CloudOperationServiceImpl and used to reload the operation by operationId, and that operation
 * is handed to setOperationStateUnSent, so the log entry always comes before the state change.
 */
package com.fenmeria.cloud.repositories

import com.google.android.gms.tasks.OnFailureListener
import com.fenmeria.cloud.logFailure
import com.fenmeria.services.CloudOperationServiceImpl

// classId picks the cloud operation whose failure is logged before the operation is marked unsent
class CloudOperationFailureListener(
    private val repository: CloudDataOperationRepository,
    private val operationId: Long,
    private val classId: Int
) : OnFailureListener {

    /**
     * Called by the Tasks API with the failure cause. Every branch passes that same exception as
     * both the first and third argument of logFailure.
     */
    override fun onFailure(exception: Exception){
        // Ids 0 to 28 have their own branches. Any other value, including negative ones, lands in
        // the else branch and is logged as insertUpdateUserLicense.
        when(classId){
            // Id 0: a failed global settings write is logged as insertUpdateGlobalSettings, and
            // the operation is marked unsent with reason fail.
            0 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateGlobalSettings",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 1 logs as insertMenuHistory; only the label differs from id 0.
            1 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertMenuHistory",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 2 logs as insertUpdateCourierOrder with reason fail.
            2 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateCourierOrder",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 3 logs as insertTableHistory with reason fail.
            3 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertTableHistory",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 4 logs as insertUpdateLendingOrder with reason fail.
            4 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateLendingOrder",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 5 is one of two branches, with id 22, that pass "false" instead of "fail" as the
            // second argument to setOperationStateUnSent; its label is insertUpdateUserAuth.
            5 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateUserAuth",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "false")
            }
            // Id 6 logs as insertUpdateMenu, the same label MenuWriteSuccessCallback uses when a
            // menu write succeeds.
            6 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateMenu",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 7 logs as insertCustomerHistory with reason fail.
            7 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertCustomerHistory",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 8 logs as insertUpdateRecordOrder with reason fail.
            8 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateRecordOrder",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 9 logs as insertUpdateExpense with reason fail.
            9 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateExpense",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 10 logs under deleteCloudData, the same label CloudDeleteSuccessCallback uses for
            // a delete that succeeds, so both outcomes of a delete appear under one method name.
            10 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "deleteCloudData",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 11 logs as insertUpdateOrder with reason fail.
            11 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateOrder",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 12 logs as insertUpdateTableCategory with reason fail.
            12 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateTableCategory",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 13 logs as insertMealHistory with reason fail.
            13 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertMealHistory",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Ids 14 and 24 both log as insertUpdateTable with reason fail, so the log alone does
            // not show which of the two ids fired.
            14 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateTable",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 15 logs as insertUpdateUnitType with reason fail.
            15 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateUnitType",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 16 logs as insertUpdateRezervation with reason fail.
            16 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateRezervation",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 17 is the listener attached to the subscription manager delete in
            // CloudDataOperationRepositoryLambda13. Like id 21, it logs as
            // insertUpdatePlaySubscription, so a failed delete and a failed write of that record
            // share one label.
            17 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdatePlaySubscription",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 18 logs as insertUpdateUser with reason fail.
            18 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateUser",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 19 logs as insertUpdateSystemStatus with reason fail.
            19 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateSystemStatus",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 20 logs as insertUpdateMealStock with reason fail.
            20 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateMealStock",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 21 is attached to the subscription manager write in
            // CloudDataOperationRepositoryLambda13. For example, a failed set for operation 42
            // logs insertUpdatePlaySubscription, reloads operation 42 and marks it unsent with
            // reason fail.
            21 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdatePlaySubscription",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 22 logs as insertUserHistory and, like id 5, passes "false" rather than "fail".
            22 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUserHistory",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "false")
            }
            // Id 23 logs as insertUpdateCustomer with reason fail.
            23 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateCustomer",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            24 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateTable",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 25 logs as insertOrUpdatePrinterSelection with reason fail.
            25 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertOrUpdatePrinterSelection",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Id 26 logs as insertUpdateStockHistory with reason fail.
            26 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateStockHistory",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            // Ids 27 and 28 both log as updateRestData with reason fail, so the two ids behave the
            // same.
            27 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "updateRestData",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            28 -> {
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "updateRestData",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
            else -> {
                // Fallback for any id outside 0 to 28, such as 29 or -1: it logs as
                // insertUpdateUserLicense and marks the operation unsent with reason fail.
                repository.setOperationStateUnSent(
                    (logFailure(
                        exception,
                        repository.logger,
                        exception,
                        "insertUpdateUserLicense",
                        repository
                    ) as CloudOperationServiceImpl).getCloudOperationById(operationId), "fail")
            }
        }

      }
    }
