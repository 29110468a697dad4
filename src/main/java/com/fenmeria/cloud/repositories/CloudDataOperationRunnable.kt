/*
 * Runs one cloud write as a Runnable: run() uses classId to pick a model class, casts payload to
 * it and sends it to Firestore under the master account's table tree. Every branch first needs a
 * signed-in FirebaseAuth user. It then reads the mastermail setting, stores it in the shared
 * AppData.masterMail, and walks the VERSION collection, the users collection and the DB_TABLES
 * document to reach the table's collection. Most branches start a set() on one document and attach
 * a success listener that carries repository, item and timestamp, plus a failure listener that
 * carries repository and timestamp. The restaurant and menu branches can upload JPEG image bytes
 * to Firebase Storage instead, and the table branch can read rather than write.
 */
package com.fenmeria.cloud.repositories

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.fenmeria.activity.LoginActivityHelper
import com.fenmeria.chat.ShowImageDialogSuccessListener0
import com.fenmeria.cloud.FirebaseMsgServiceHelper
import com.fenmeria.cloud.services.RecordWriteSuccessCallback
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.CourierOrder
import com.fenmeria.model.Customer
import com.fenmeria.model.CustomerHistory
import com.fenmeria.model.Expense
import com.fenmeria.model.LendingOrder
import com.fenmeria.model.MealCategory
import com.fenmeria.model.MealHistory
import com.fenmeria.model.MealTableHistory
import com.fenmeria.model.Menu
import com.fenmeria.model.MenuHistory
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.PrinterSelectionModel
import com.fenmeria.model.RecordOrder
import com.fenmeria.model.RestaurantData
import com.fenmeria.model.Rezervation
import com.fenmeria.model.SaleTax
import com.fenmeria.model.StockHistoryModel
import com.fenmeria.model.SystemStatus
import com.fenmeria.model.TableCategory
import com.fenmeria.model.TableModel
import com.fenmeria.model.UnitType
import com.fenmeria.model.UserHistory
import com.fenmeria.model.UserLicense
import com.fenmeria.model.User_Auth
import com.fenmeria.services.SettingsServiceImpl
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

// Writes one record to the master user's Firestore tables; classId selects the record type.
class CloudDataOperationRunnable(
    val repository: CloudDataOperationRepository,
    val payload: Any,
    val timestamp: Long,
    val classId: Int,
) : Runnable {
    /**
     * Starts at most one Firestore or Storage task and returns without waiting for it. The outcome
     * reaches only the listeners attached in the chosen branch, so run() returning says nothing
     * about whether the record was stored. The runnable keeps no state between runs apart from the
     * AppData field it writes.
     */
    override fun run() {
        // Each listed classId is tied to one model class by the cast at the top of its branch. A
        // payload of any other type makes the `as` cast throw ClassCastException before any
        // Firebase call. Any id not listed here, for example 24 or -1, falls to the else branch
        // and is treated as a TableCategory.
        when (classId) {
            // SaleTax record, stored in the SALE_TAX table with its id as the document key.
            6 -> {
                val item = payload as SaleTax
                // getInstance() returns the default app's auth object. When nobody is signed in,
                // currentUser is null and the whole branch is skipped: no write, no listener and
                // no error, so the caller gets no signal at all.
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    // The helper's result is cast to SettingsServiceImpl so that getValue can be
                    // called. If the helper returned another implementation, this cast would throw
                    // before anything is written.
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    // This mastermail value, not the signed-in user, is passed into userCollection
                    // to choose the users subtree. As a result, every device that reads the same
                    // setting writes into one shared set of tables.
                    val masterMail = service.getValue("mastermail")
                    // Each run overwrites the shared AppData.masterMail with the value it just
                    // read, even when that value is unchanged. Other code that reads this field
                    // therefore sees the most recent value taken by any runnable.
                    AppData.masterMail = masterMail
                    val db = repository.db
                    // Root of the document path: the collection named by the VERSION enum's
                    // description string.
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    // The master mail is passed to the helper together with the USERS name and the
                    // version collection; the helper returns the collection used as the parent of
                    // the table document.
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    // The DB_TABLES document holds one subcollection per table name. The literal
                    // third argument is passed the same way in every branch, so all record types
                    // end up as siblings under one document.
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    // Each model type has its own subcollection, named by the TableName enum's
                    // description, under the shared table document.
                    val dbCollection = userDocument.collection(Constants.TableName.SALE_TAX.description)
                    // The document key is the record's id turned into a string. A SaleTax with id
                    // 42 goes to the document "42", so saving the same id again replaces the
                    // earlier document instead of adding a new one.
                    val document = dbCollection.document(item.id.toString())
                    // Because set() is called without SetOptions, it replaces the whole document
                    // with the item's serialized fields. Fields removed from the model since the
                    // last write disappear from the cloud copy. The returned Task completes
                    // asynchronously.
                    val objectOperationTask = document.set(item)

                    // The success callback gets the repository, the written item and this
                    // runnable's timestamp. The two integer arguments are passed to the wrapper
                    // and the callback without change and differ in every branch, so move them
                    // together with their branch when restructuring.
                    val onSuccess = RecordWriteSuccessListener(RecordWriteSuccessCallback(repository, item, timestamp, 23)
                    , 26)
                    // Listeners added without an executor run on the main thread under the Tasks
                    // API. The failure listener receives only the repository, the timestamp and a
                    // constant, never the item.
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 5)
                        )
                }
            }

            // UserHistory record. The path building is the same as in the SaleTax branch; only the
            // table, the key field and the listener constants change.
            23 -> {
                val item = payload as UserHistory
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    // The USER_HISTORY table is keyed by historyId, not id. A history entry
                    // therefore overwrites only another entry with the same historyId.
                    val dbCollection = userDocument.collection(Constants.TableName.USER_HISTORY.description)
                    val document = dbCollection.document(item.historyId.toString())
                    val objectOperationTask = document.set(item)

                    // Uses the RecordWriteSuccessListener wrapper like the SaleTax branch, but
                    // with its own pair of constants for the callback and the wrapper.
                    val onSuccess = RecordWriteSuccessListener(RecordWriteSuccessCallback(repository, item, timestamp, 14)
                        , 10)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 22)
                        )
                }
            }

            // PrinterSelectionModel record, written to the PRINTER_SELECTION table.
            17 -> {
                val item = payload as PrinterSelectionModel
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.PRINTER_SELECTION.description)
                    // Keyed by the model's id. Saving a printer selection whose id already exists
                    // replaces the stored selection completely.
                    val document = dbCollection.document(item.id.toString())
                    val objectOperationTask = document.set(item)

                    // The success path again wraps a RecordWriteSuccessCallback, which gets the
                    // written PrinterSelectionModel as its item.
                    val onSuccess = RecordWriteSuccessListener(RecordWriteSuccessCallback(repository, item, timestamp, 16)
                        , 14)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 25)
                        )
                }
            }

            // StockHistoryModel record, written to the STOCK_HISTORY table.
            2 -> {
                val item = payload as StockHistoryModel
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.STOCK_HISTORY.description)
                    // Stock history documents use id, unlike the other history types, which use
                    // historyId. Two entries that share an id collapse into one document.
                    val document = dbCollection.document(item.id.toString())
                    val objectOperationTask = document.set(item)

                    val onSuccess = RecordWriteSuccessListener(RecordWriteSuccessCallback(repository, item, timestamp, 17)
                        , 15)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 26)
                        )
                }
            }

            // MealHistory record, written to the MEAL_HISTORY table.
            11 -> {
                val item = payload as MealHistory
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.MEAL_HISTORY.description)
                    // Keyed by historyId. For example, historyId 7 is written to the document "7"
                    // in the meal history collection.
                    val document = dbCollection.document(item.historyId.toString())
                    val objectOperationTask = document.set(item)

                    val onSuccess = RecordWriteSuccessListener(RecordWriteSuccessCallback(repository, item, timestamp, 19)
                        , 21)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 1)
                        )
                }
            }

            // Expense record, written to the EXPENSES table.
            18 -> {
                val item = payload as Expense
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.EXPENSES.description)
                    // Keyed by the expense's id, so editing an expense and saving it again
                    // overwrites its cloud document.
                    val document = dbCollection.document(item.id.toString())
                    val objectOperationTask = document.set(item)

                    // Here the callback is wrapped in ShowImageDialogSuccessListener0 instead of
                    // RecordWriteSuccessListener. Both take a callback plus an int, so the two can
                    // be swapped only if their constructors stay compatible.
                    val onSuccess = ShowImageDialogSuccessListener0(RecordWriteSuccessCallback(repository, item, timestamp, 7)
                        , 12)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 9)
                        )
                }
            }

            // LendingOrder record, written to the LENDING_ORDERS table.
            16 -> {
                val item = payload as LendingOrder
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.LENDING_ORDERS.description)
                    // Keyed by the order's id. A second write for the same order replaces the
                    // first instead of adding another document.
                    val document = dbCollection.document(item.id.toString())
                    val objectOperationTask = document.set(item)

                    // Uses the ShowImageDialogSuccessListener0 wrapper, like the Expense branch.
                    val onSuccess = ShowImageDialogSuccessListener0(RecordWriteSuccessCallback(repository, item, timestamp, 3)
                        , 6)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 4)
                        )
                }
            }

            // RecordOrder record, written to the RECORD_ORDERS table.
            14 -> {
                val item = payload as RecordOrder
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.RECORD_ORDERS.description)
                    // Keyed by id. The document holds whatever fields the RecordOrder serializes
                    // at the moment run() executes, not at the moment the runnable was created.
                    val document = dbCollection.document(item.id.toString())
                    val objectOperationTask = document.set(item)

                    // The callback gets the same item instance that set() serialized, so changes
                    // made to it after this point do not reach the cloud copy.
                    val onSuccess = ShowImageDialogSuccessListener0(RecordWriteSuccessCallback(repository, item, timestamp, 6)
                        , 11)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 8)
                        )
                }
            }

            // CustomerHistory record, written to the CUSTOMER_HISTORY table.
            15 -> {
                val item = payload as CustomerHistory
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.CUSTOMER_HISTORY.description)
                    // Keyed by historyId, like the other history tables except stock history.
                    val document = dbCollection.document(item.historyId.toString())
                    val objectOperationTask = document.set(item)

                    // Uses the ShowImageDialogSuccessListener0 wrapper; the callback still
                    // receives repository, item and timestamp.
                    val onSuccess = ShowImageDialogSuccessListener0(RecordWriteSuccessCallback(repository, item, timestamp, 5)
                        , 10)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 7)
                        )
                }
            }

            // MealTableHistory record, written to the MEAL_TABLE_HISTORY table.
            12 -> {
                val item = payload as MealTableHistory
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.MEAL_TABLE_HISTORY.description)
                    // Keyed by historyId. Repeated saves of one history entry replace its document
                    // rather than adding new ones.
                    val document = dbCollection.document(item.historyId.toString())
                    val objectOperationTask = document.set(item)

                    val onSuccess = ShowImageDialogSuccessListener0(RecordWriteSuccessCallback(repository, item, timestamp, 2)
                        , 5)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 3)
                        )
                }
            }

            // User_Auth record, written to the USER_AUTHORIZATIONS table.
            21 -> {
                val item = payload as User_Auth
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.USER_AUTHORIZATIONS.description)
                    // Keyed by the authorization's id. Because set() replaces the whole document,
                    // the stored document holds exactly the fields this object serializes.
                    val document = dbCollection.document(item.id.toString())
                    val objectOperationTask = document.set(item)

                    val onSuccess = ShowImageDialogSuccessListener0(RecordWriteSuccessCallback(repository, item, timestamp, 4)
                        , 7)
                    // The failure listener here gets the same constant, 5, as the SaleTax branch.
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 5)
                        )
                }
            }

            // Customer record, written to the CUSTOMERS table.
            9 -> {
                val item = payload as Customer
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.CUSTOMERS.description)
                    // Keyed by the customer's id. A customer saved twice keeps one cloud document,
                    // which holds the last version written.
                    val document = dbCollection.document(item.id.toString())
                    val objectOperationTask = document.set(item)

                    // Uses the RecordWriteSuccessListener wrapper, like the SaleTax and history
                    // branches.
                    val onSuccess = RecordWriteSuccessListener(RecordWriteSuccessCallback(repository, item, timestamp, 15)
                        , 11)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 23)
                        )
                }
            }

            // Rezervation record, written to the table named by the REZERVATION enum entry.
            5 -> {
                val item = payload as Rezervation
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.REZERVATION.description)
                    // Keyed by the reservation's id. The success callback below receives the same
                    // reservation object.
                    val document = dbCollection.document(item.id.toString())
                    val objectOperationTask = document.set(item)

                    val onSuccess = ShowImageDialogSuccessListener0(RecordWriteSuccessCallback(repository, item, timestamp, 11)
                        , 29)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 16)
                        )
                }
            }

            // MealCategory record, written to the MEAL_CATEGORY table.
            1 -> {
                val item = payload as MealCategory
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.MEAL_CATEGORY.description)
                    // Keyed by the category's id. Renaming a category and saving it replaces the
                    // stored category document.
                    val document = dbCollection.document(item.id.toString())
                    val objectOperationTask = document.set(item)

                    val onSuccess = ShowImageDialogSuccessListener0(RecordWriteSuccessCallback(repository, item, timestamp, 9)
                        , 19)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 13)
                        )
                }
            }

            // UnitType record, written to the UNIT_TYPE table.
            3 -> {
                val item = payload as UnitType
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.UNIT_TYPE.description)
                    // Keyed by the unit type's id.
                    val document = dbCollection.document(item.id.toString())
                    val objectOperationTask = document.set(item)

                    val onSuccess = ShowImageDialogSuccessListener0(RecordWriteSuccessCallback(repository, item, timestamp, 10)
                        , 27)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 15)
                        )
                }
            }

            // UserLicense record, written to the USER_LICENSE table.
            20 -> {
                val item = payload as UserLicense
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.USER_LICENSE.description)
                    // Keyed by the license's id. A new set() replaces every field of the stored
                    // license document.
                    val document = dbCollection.document(item.id.toString())
                    val objectOperationTask = document.set(item)

                    val onSuccess = RecordWriteSuccessListener(RecordWriteSuccessCallback(repository, item, timestamp, 18)
                        , 19)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 29)
                        )
                }
            }

            // CourierOrder record, written to the COURIER_ORDERS table.
            22 -> {
                val item = payload as CourierOrder
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.COURIER_ORDERS.description)
                    // Keyed by the order's id. The success callback uses the constant 1 and the
                    // failure listener the constant 2.
                    val document = dbCollection.document(item.id.toString())
                    val objectOperationTask = document.set(item)

                    val onSuccess = ShowImageDialogSuccessListener0(RecordWriteSuccessCallback(repository, item, timestamp, 1)
                        , 4)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 2)
                        )
                }
            }

            // RestaurantData record. This branch never calls set() itself: it uploads one image to
            // Storage and passes the item and the table document to a callback on success.
            19 -> {
                val item = payload as RestaurantData
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )
                    // The Storage root reference is fetched before the image check because both
                    // the image path and the banner path build their child references from it.
                    val storage = FirebaseStorage.getInstance()
                    val storageRef = storage.reference

                    // If imgRest holds bytes, only the restaurant image is uploaded in this run,
                    // whether or not a banner is also present.
                    val imageToSave = item.imgRest
                    if (imageToSave != null) {
                        // Compress the restaurant image as JPEG and upload it to storage
                        val bm =
                            BitmapFactory.decodeByteArray(imageToSave, 0, imageToSave.size)
                        val baos = ByteArrayOutputStream()
                        // The output is always JPEG at quality 50 on the 0 to 100 scale, whatever
                        // format the stored bytes were in. JPEG has no alpha channel, so
                        // transparent areas of a source PNG do not keep their transparency.
                        bm.compress(
                            Bitmap.CompressFormat.JPEG,
                            50, baos
                        ) //bm is the bitmap object
                        // The compressed bytes are what gets uploaded; the original imgRest array
                        // on the item is left as it was.
                        val byteArrayForRestImage = baos.toByteArray()
                        // The object path is the master mail, the RESTAURANT_DATA table name, the
                        // Rest_Image folder and the item's id. With id 3, for example, it ends in
                        // ".../Rest_Image/3", so each new upload replaces the previous image for
                        // that restaurant.
                        val imgRef: StorageReference = storageRef.child(
                            masterMail
                                    + "/" + Constants.TableName.RESTAURANT_DATA.description + "/Rest_Image/"
                                    + item.id
                        )
                        // putStream reads the compressed array through an in-memory stream and
                        // returns an UploadTask whose listeners report the upload's outcome.
                        val uploadTask =
                            imgRef.putStream(ByteArrayInputStream(byteArrayForRestImage))

                        // On a successful upload, CloudDataOperationRepositoryCallback67 receives
                        // the item, masterMail, the Storage root and the table document. Its extra
                        // Storage and mail arguments, compared with the banner callback, let it
                        // build further Storage paths.
                        uploadTask.addOnSuccessListener(
                            RecordWriteSuccessListener(
                                CloudDataOperationRepositoryCallback67(item, masterMail, storageRef, userDocument
                                    , repository, timestamp, 0)
                                , 16)
                        )
                            .addOnFailureListener(
                                CloudWriteFailureListener(repository
                                    , timestamp, 27)
                            )
                    }
                    else {
                        // With no restaurant image, the image bytes and the web link are reset on
                        // the item before it is handed on. The link is set to an empty string, not
                        // null.
                        item.imgRest = null
                        item.imgWebLink = ""
                        // The banner is uploaded only when imgRest was absent, so a run that has
                        // both images sends just the restaurant image.
                        if (item.banner != null) {
                            // Compress the banner as JPEG and upload it to storage
                            val bm = BitmapFactory.decodeByteArray(
                                item.banner,
                                0,
                                item.banner!!.size
                            )
                            val baos = ByteArrayOutputStream()
                            // Same JPEG quality 50 re-encoding as the restaurant image, so banner
                            // bytes stored in another format come back as JPEG.
                            bm.compress(Bitmap.CompressFormat.JPEG, 50, baos) //bm is the bitmap object
                            val byteArrayForBannerImage = baos.toByteArray()
                            // Banner objects sit in the Rest_Banner folder next to Rest_Image. The
                            // path ends with the item's id, so one banner per restaurant id is
                            // kept and each upload overwrites it.
                            val imgRef: StorageReference =
                                storageRef.child(
                                    masterMail +
                                            "/" + Constants.TableName.RESTAURANT_DATA.description + "/Rest_Banner/" +
                                            item.id
                                )
                            val uploadTask =
                                imgRef.putStream(ByteArrayInputStream(byteArrayForBannerImage))
                            // CloudDataOperationRepositoryCallback70 gets the item with its image
                            // fields already reset, the table document, the repository and the
                            // timestamp, but no Storage reference or master mail.
                            uploadTask.addOnSuccessListener(
                                RecordWriteSuccessListener(
                                    CloudDataOperationRepositoryCallback70(item, userDocument, repository
                                        , timestamp, 0)
                                    , 18)
                            )
                                .addOnFailureListener(
                                    CloudWriteFailureListener(repository
                                        , timestamp, 28)
                                )
                        }
                    }
                }

            }

            // Menu record. When it has image data, the image goes to Storage first; when it does
            // not, the menu is written straight to the MENU table.
            7 -> {
                val item = payload as Menu
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )
                    // The check is on imgData alone; a menu without image bytes skips Storage
                    // entirely and never fetches a Storage instance.
                    val imageToSave = item.imgData
                    if (imageToSave != null) {
                        // Compress the menu image as JPEG and upload it to storage
                        val storage = FirebaseStorage.getInstance()
                        val storageRef = storage.reference
                        val bm =
                            BitmapFactory.decodeByteArray(imageToSave, 0, imageToSave.size)
                        val baos = ByteArrayOutputStream()
                        // Re-encodes the menu picture as JPEG at quality 50, the same setting used
                        // for the restaurant images.
                        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos) //bm is the bitmap object
                        val byteArrayForImage = baos.toByteArray()
                        // Unlike the restaurant images there is no subfolder: the path is the
                        // master mail, the MENU table name and the menu id. For id 12 it ends in
                        // ".../12", replacing any earlier picture for that menu.
                        val imgRef: StorageReference = storageRef.child(
                            masterMail
                                    + "/" + Constants.TableName.MENU.description + "/" + item.id
                        )
                        val uploadTask =
                            imgRef.putStream(ByteArrayInputStream(byteArrayForImage))
                        // On upload success, CloudDataOperationRepositoryCallback56 is built with
                        // the item, the table document, the repository, the timestamp and the
                        // constant 1. The table branch uses a different argument order for this
                        // class.
                        uploadTask.addOnSuccessListener(
                            ShowImageDialogSuccessListener0(
                                CloudDataOperationRepositoryCallback56(item, userDocument, repository
                                    , timestamp, 1)
                                , 8)
                        )
                            .addOnFailureListener(
                                ImageUploadFailureListener(repository, 1)
                            )
                    }
                    else {
                        // Image-less menus are written under their id in the MENU table, the same
                        // collection the upload branch passes to its callback as the table
                        // document's parent.
                        val dbCollection = userDocument.collection(Constants.TableName.MENU.description)
                        val document = dbCollection.document(item.id.toString())
                        // The whole menu document is replaced, including any image-link field the
                        // item currently holds.
                        val objectOperationTask = document.set(item)

                        // This success handler differs from the RecordWriteSuccessCallback
                        // used by most branches.
                        val onSuccess = ShowImageDialogSuccessListener0(CloudDataOperationRepositoryCallback116(repository, item
                            , timestamp, 0)
                            , 9)
                        // The failure path here uses CloudWriteFailureListener with the timestamp,
                        // the same kind of listener the plain-record branches use.
                        objectOperationTask
                            .addOnSuccessListener(onSuccess)
                            .addOnFailureListener(
                                CloudWriteFailureListener(repository
                                    , timestamp, 6)
                            )
                    }
                }
            }

            // Payment_Type record, written to the PAYMENT_TYPE table.
            8 -> {
                val item = payload as Payment_Type
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.PAYMENT_TYPE.description)
                    // Keyed by the payment type's id. Saving the same type again overwrites its
                    // cloud document.
                    val document = dbCollection.document(item.id.toString())
                    val objectOperationTask = document.set(item)

                    // Uses the RecordWriteSuccessListener wrapper; the failure constant 4 matches
                    // the one in the LendingOrder branch.
                    val onSuccess = RecordWriteSuccessListener(RecordWriteSuccessCallback(repository, item, timestamp, 22)
                        , 25)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 4)
                        )
                }
            }

            // PocketOrder record, written to the POCKET_ORDERS table.
            4 -> {
                val item = payload as PocketOrder
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.POCKET_ORDERS.description)
                    // Keyed by the order's id. Each save replaces the full stored order.
                    val document = dbCollection.document(item.id.toString())
                    val objectOperationTask = document.set(item)

                    val onSuccess = RecordWriteSuccessListener(RecordWriteSuccessCallback(repository, item, timestamp, 20)
                        , 22)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 2)
                        )
                }
            }

            // MenuHistory record, written to the MENU_HISTORY table.
            0 -> {
                val item = payload as MenuHistory
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.MENU_HISTORY.description)
                    // Keyed by historyId. The failure listener constant 1 is the same one the
                    // MealHistory branch uses.
                    val document = dbCollection.document(item.historyId.toString())
                    val objectOperationTask = document.set(item)

                    val onSuccess = RecordWriteSuccessListener(RecordWriteSuccessCallback(repository, item, timestamp, 24)
                        , 27)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 1)
                        )
                }
            }

            // TableModel record. Depending on the flavor check, this branch either reads the
            // table's stored document or overwrites it.
            10 -> {
                val item = payload as TableModel
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )
                    // The flag is true only when the KITCHEN flavor's description equals this
                    // literal. It is computed again on every run from those two values and does
                    // not depend on the record.
                    val isCourierDevice =
                        "buposPlay" == Constants.FlavorType.KITCHEN.description
                    if (isCourierDevice) { //do not update just get from db
                        // Both paths address the table document by tableId in the MEALTABLE
                        // collection; for tableId 5 that is the document "5".
                        val dbCollection = userDocument.collection(Constants.TableName.MEALTABLE.description)
                        val document = dbCollection.document(item.tableId.toString())
                        // get() reads the stored document without changing it. The item passed in
                        // is not written in this path.
                        val objectOperationTask = document.get() //<-- get from db
                        // This CloudDataOperationRepositoryCallback56 is built from the table
                        // document, the item, the repository and the timestamp, a different
                        // argument list from the menu branch's use of the same class.
                        val sendToSqlLite =
                            CloudDataOperationRepositoryCallback56(userDocument, item
                                , repository, timestamp)
                        // Only a success listener is attached to the read; the callback receives
                        // the read result through the wrapper.
                        objectOperationTask.addOnSuccessListener(
                            RecordWriteSuccessListener(sendToSqlLite
                                , 12)
                        )
                    } else {
                        val dbCollection = userDocument.collection(Constants.TableName.MEALTABLE.description)
                        val document = dbCollection.document(item.tableId.toString())
                        // Outside that flavor the table model overwrites its document under
                        // tableId, like the plain-record branches.
                        val objectOperationTask = document.set(item)

                        // The success side uses CloudDataOperationRepositoryCallback58 instead of
                        // RecordWriteSuccessCallback; it still receives repository, item and
                        // timestamp.
                        val onSuccess = RecordWriteSuccessListener(CloudDataOperationRepositoryCallback58(repository, item
                            , timestamp, 0)
                            , 13)
                        objectOperationTask
                            .addOnSuccessListener(onSuccess)
                            .addOnFailureListener(
                                CloudWriteFailureListener(repository
                                    , timestamp, 24)
                            )
                    }
                }
            }

            // SystemStatus record, written to the SYSTEM_STATUS table.
            13 -> {
                val item = payload as SystemStatus
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    // The system status is kept in a single document
                    val dbCollection = userDocument.collection(Constants.TableName.SYSTEM_STATUS.description)
                    val document = dbCollection.document("1")
                    // Every SystemStatus write targets the same fixed document key, so the latest
                    // run's status replaces any earlier one completely.
                    val objectOperationTask = document.set(item)

                    // Uses the RecordWriteSuccessListener wrapper with the callback constant 13,
                    // which is also the classId of this branch.
                    val onSuccess = RecordWriteSuccessListener(RecordWriteSuccessCallback(repository, item, timestamp, 13)
                        , 7)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 19)
                        )
                }
            }

            else -> {
                // Fallback for every classId not matched above. The payload must be a
                // TableCategory, or the cast throws before any Firebase call.
                val item = payload as TableCategory
                val auth: FirebaseAuth = FirebaseAuth.getInstance()
                val currentUser: FirebaseUser? = auth.currentUser
                if (currentUser != null) {
                    val service = FirebaseMsgServiceHelper.settingsService(auth, true, repository) as SettingsServiceImpl
                    val masterMail = service.getValue("mastermail")
                    AppData.masterMail = masterMail
                    val db = repository.db
                    val versionCollection = db
                        .collection(Constants.FireStoreCollections.VERSION.description)
                    val usersCollection = LoginActivityHelper.userCollection(
                        Constants.FireStoreCollections.USERS,
                        versionCollection,
                        masterMail
                    )
                    val userDocument = LoginActivityHelper.userDocument(
                        Constants.FireStoreCollections.DB_TABLES,
                        usersCollection,
                        "document(...)"
                    )

                    val dbCollection = userDocument.collection(Constants.TableName.TABLECATEGORY.description)
                    // Keyed by tableCategoryId in the TABLECATEGORY collection. A category saved
                    // twice keeps one document, which holds the last version written.
                    val document = dbCollection.document(item.tableCategoryId.toString())
                    val objectOperationTask = document.set(item)

                    // Uses the ShowImageDialogSuccessListener0 wrapper, like the Expense and order
                    // branches; failure again goes to CloudWriteFailureListener with the
                    // timestamp.
                    val onSuccess = ShowImageDialogSuccessListener0(RecordWriteSuccessCallback(repository, item, timestamp, 8)
                        , 17)
                    objectOperationTask
                        .addOnSuccessListener(onSuccess)
                        .addOnFailureListener(
                            CloudWriteFailureListener(repository
                                , timestamp, 12)
                        )
                }
            }
        }
    }
}
