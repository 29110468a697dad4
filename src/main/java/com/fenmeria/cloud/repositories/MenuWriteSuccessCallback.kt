/*
 * Finishes a successful menu write. It logs the menu id under insertUpdateMenu, then reloads the
 * cloud operation by operationId and passes it to sendCloudOpAndConfirmSync.
 */
package com.fenmeria.cloud.repositories

import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Menu
import com.fenmeria.services.CloudOperationServiceImpl

class MenuWriteSuccessCallback(
    private val repository: CloudDataOperationRepository, private val menu: Menu,
    private val operationId :Long,
    private val classId: Int) :(Void?) -> Unit {
    override fun invoke(result: Void?) {

        // Both branches make the same log and sync calls, so the result does not depend on
        // classId.
        when(classId){

            0 ->{
                // The log call comes before the reload and sync, so the success entry is written
                // even if a later step throws.
                repository.logger.flowMethodObject("insertUpdateMenu", "MENU set -> ${menu.id}",CloudOperation::class.java,operationId,false)
                repository.sendCloudOpAndConfirmSync((repository.cloudOperationService as CloudOperationServiceImpl).getCloudOperationById(operationId))



            }

            else ->{
                repository.logger.flowMethodObject("insertUpdateMenu","MENU set -> ${menu.id}",CloudOperation::class.java,operationId,false)
                repository.sendCloudOpAndConfirmSync((repository.cloudOperationService as CloudOperationServiceImpl).getCloudOperationById(operationId))

            }
        }

    }
}
