package com.fenmeria.cloud

import com.fenmeria.cloud.repositories.CloudDataOperationRepository
import com.fenmeria.services.CloudOperationService
import com.fenmeria.services.SettingsService
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import com.google.firebase.auth.FirebaseAuth

/** The settings of the repository's device, read while the user of auth is signed in. */
fun settingsServiceFor(auth: FirebaseAuth, signedIn: Boolean, repository: CloudDataOperationRepository): SettingsService =
    repository.settingsService

/**
 * Logs a failed cloud write of method and returns the operation queue, where the caller marks the
 * operation unsent.
 */
fun logFailure(
    exception: Exception,
    logger: LoggerUtil,
    cause: Exception,
    method: String,
    repository: CloudDataOperationRepository
): CloudOperationService {
    logger.recordException(method, Util.getErrorMsg(exception), cause)
    return repository.cloudOperationService
}
