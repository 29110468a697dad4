/*
 * Handles a successful cloud delete. It logs the table name and item id under deleteCloudData,
 * then reloads the cloud operation by operationId and hands it to the repository's
 * send-and-confirm step.
 */
package com.fenmeria.cloud.repositories

import com.fenmeria.model.CloudOperation
import com.fenmeria.services.CloudOperationServiceImpl

class CloudDeleteSuccessCallback(
    private val repository: CloudDataOperationRepository,
    private val tableName: String, private val itemId: Long,
    private val operationId :Long) :(Void?) -> Unit {

    override fun invoke(result: Void?) {
        repository.logger.flowMethodObject("deleteCloudData","DELETE Table Name -> $tableName DELETE Item Id -> $itemId success",CloudOperation::class.java,operationId,false)
        repository.sendCloudOpAndConfirmSync((repository.cloudOperationService as CloudOperationServiceImpl).getCloudOperationById(operationId))
    }




}
