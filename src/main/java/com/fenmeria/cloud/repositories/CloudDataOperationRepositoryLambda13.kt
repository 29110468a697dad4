/*
 * Pushes a subscription manager record to Firestore when run as a Runnable. classId 0 writes the
 * manager as a document, and any other classId deletes that document. Both paths act only when a
 * Firebase user is signed in. Each first refreshes the shared AppData.masterMail from settings,
 * because that value names the user collection in the document path. The document id is the
 * manager's id as text. Success and failure are handed to callback objects that carry the same
 * repository and operationId, so they can later reload the pending cloud operation.
 */
package com.fenmeria.cloud.repositories

import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.activity.dbTablesCollection
import com.fenmeria.activity.userCollection
import com.fenmeria.cloud.settingsServiceFor
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.PlayStoreManager
import com.fenmeria.services.SettingsServiceImpl

class CloudDataOperationRepositoryLambda13(
    private val repository: CloudDataOperationRepository,
    private val manager : PlayStoreManager,
    private val operationId : Long,
    private val classId: Int) :Runnable {

    /**
     * With no signed-in user, neither branch touches Firestore or attaches a listener, so the
     * cloud operation keeps whatever state it already had.
     */
    override fun run() {
        when(classId){

            // Write path: for a manager whose id is 5, set stores the whole manager object in the
            // document named "5". Success goes to Lambda47 with id 0 wrapped in Lambda102 with 9,
            // and failure goes to listener id 21.
            0 ->{
                val firebaseAuth = FirebaseAuth.getInstance()
                if (firebaseAuth.currentUser != null) {
                    val settingsService = settingsServiceFor(firebaseAuth, true, repository) as SettingsServiceImpl
                    // This assignment changes the global AppData.masterMail seen by all other
                    // code, and it must come before the path below reads it.
                    AppData.masterMail = settingsService.getValue("mastermail")
                    // The cloud path of the subscription manager is built from the master mail

                    repository.db.collection(Constants.FireStoreCollections.VERSION.description)
                        .userCollection(Constants.FireStoreCollections.USERS, AppData.masterMail)
                        .dbTablesCollection(Constants.FireStoreCollections.DB_TABLES)
                        .collection(Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.description).document(
                            manager.id.toString()
                        ).set(manager).addOnSuccessListener(
                            CloudDataSyncRepositoryLambda102(
                                CloudDataOperationRepositoryLambda47(repository, manager, operationId, 0), 9
                            )
                        ).addOnFailureListener(
                        CloudOperationFailureListener(repository, operationId, 21)
                    )
                }




            }

            else ->{

                    // Delete path: it targets the same document as the write, but success goes to
                    // Lambda47 with id 1 wrapped in Lambda102 with 2, and failure goes to listener
                    // id 17.
                    val firebaseAuth = FirebaseAuth.getInstance()
                    if (firebaseAuth.currentUser != null) {
                        val settingsService = settingsServiceFor(firebaseAuth, true, repository) as SettingsServiceImpl
                        // Same refresh of the shared master mail as the write path, so the delete
                        // targets the current user's collection.
                        AppData.masterMail = settingsService.getValue("mastermail")
                        // The cloud path of the subscription manager is built from the master mail

                        repository.db.collection(Constants.FireStoreCollections.VERSION.description)
                            .userCollection(Constants.FireStoreCollections.USERS, AppData.masterMail)
                            .dbTablesCollection(Constants.FireStoreCollections.DB_TABLES)
                            .collection(Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.description).document(
                                manager.id.toString()
                            ).delete().addOnSuccessListener(
                                CloudDataSyncRepositoryLambda102(
                                    CloudDataOperationRepositoryLambda47(repository, manager, operationId, 1), 2
                                )
                            ).addOnFailureListener(
                                CloudOperationFailureListener(repository, operationId, 17)
                            )
                    }




                }

        }


    }
}
