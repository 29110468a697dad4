/*
 * Carries a restaurant record through the later stages of an image upload to Firebase Storage and
 * a write to Firestore, with classId choosing the stage. Stages 0 and 1 take the snapshot of a
 * finished upload, ask for its download URL and build a new step, stage 3 or 2, to receive it.
 * Those stages store the URL in the record, then either upload the banner under folder or write
 * the record straight into the restaurant collection under parentDocument. Every step built here
 * shares the same data object, so fields set in one stage are the ones the next stage writes.
 */
package com.fenmeria.cloud.repositories

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.fenmeria.model.Constants
import com.fenmeria.model.RestaurantData
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/**
 * Fields are passed unchanged to every step this one builds; only classId differs between stages.
 */
class RestaurantDataUploadStep(
    @JvmField val data: RestaurantData,
    @JvmField val folder: String?,
    @JvmField val storageRoot: StorageReference,
    @JvmField val parentDocument: DocumentReference,
    @JvmField val repository: CloudDataSyncRepository,
    @JvmField val classId: Int
) : Function1<Any?, Any?> {

    // 0 and 1 fetch the download URL of an uploaded image; 2 and the rest store it, then upload the banner or save the data
    override fun invoke(o: Any?): Any? {
        // Stages 0 and 1 do the same work and differ only in what comes next: 0 leads to stage 3
        // under listener id 19, and 1 leads to stage 2 under listener id 2.
        when (classId) {
            0 -> {
                // The metadata and its reference are both asserted non-null, so a snapshot without
                // them throws NullPointerException and no later stage runs.
                val metadata = (o as UploadTask.TaskSnapshot).metadata!!
                val reference = metadata.reference!!
                // downloadUrl is a separate asynchronous task, so this stage returns at once and
                // the Uri arrives later in the new step's invoke.
                val downloadUrl = reference.downloadUrl
                val lambda = RestaurantDataUploadStep(data, folder, storageRoot, parentDocument, repository, 3)
                downloadUrl.addOnSuccessListener(`CloudDataSyncRepository$$ExternalSyntheticLambda27`(lambda, 19))
            }
            1 -> {
                val metadata = (o as UploadTask.TaskSnapshot).metadata!!
                val reference = metadata.reference!!
                val downloadUrl = reference.downloadUrl
                val lambda = RestaurantDataUploadStep(data, folder, storageRoot, parentDocument, repository, 2)
                downloadUrl.addOnSuccessListener(`CloudDataSyncRepository$$ExternalSyntheticLambda27`(lambda, 2))
            }
            2 -> {
                // Stage 2 expects the resolved Uri. The link is stored and imgRest is cleared
                // before any write, so the record is saved with the link and without imgRest's
                // previous value.
                val link = (o as Uri).toString()
                data.imgWebLink = link
                data.imgRest = null
                val banner = data.banner
                if (banner != null) {
                    // The banner bytes are decoded and re-encoded as JPEG at quality 50 before
                    // upload, so the stored banner is JPEG whatever format the bytes held.
                    val bitmap = BitmapFactory.decodeByteArray(banner, 0, banner.size)
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
                    val description = Constants.TableName.RESTAURANT_DATA.description
                    val id = data.id
                    // With folder "menus" and id 7, the path is menus/<table
                    // description>/Rest_Banner/7; a null folder becomes the text null in the path.
                    val path = folder + "/" + description + "/Rest_Banner/" + id
                    val bannerReference = storageRoot.child(path)
                    val task = bannerReference.putStream(ByteArrayInputStream(stream.toByteArray()))
                    // The record is not written here. After the banner upload succeeds, the
                    // wrapped Lambda23 receives data and parentDocument, and a failure goes to the
                    // repository handler with id 17.
                    val lambda = `CloudDataSyncRepository$$ExternalSyntheticLambda23`(data, parentDocument, repository, 5)
                    task.addOnSuccessListener(`CloudDataSyncRepository$$ExternalSyntheticLambda27`(lambda, 7))
                        .addOnFailureListener(`CloudDataSyncRepository$$ExternalSyntheticLambda13`(repository, 17))
                } else {
                    // Without a banner the record is written at once. The banner fields are reset
                    // first so the stored document carries no stale banner link, and set replaces
                    // any document already stored under that id.
                    data.banner = null
                    data.bannerWeblink = ""
                    val document = parentDocument.collection(Constants.TableName.RESTAURANT_DATA.description)
                        .document(data.id.toString())
                    val task = document.set(data)
                    val lambda = `CloudDataSyncRepository$$ExternalSyntheticLambda26`(repository, 6)
                    task.addOnSuccessListener(`CloudDataSyncRepository$$ExternalSyntheticLambda27`(lambda, 8))
                        .addOnFailureListener(`CloudDataSyncRepository$$ExternalSyntheticLambda13`(repository, 18))
                }
                return Unit
            }
            else -> {
                // The default branch, reached by stage 3 and any unlisted id, repeats stage 2 step
                // for step. Only the wrappers differ: it uses Lambda21 with ids 17 and 18, and
                // failure ids 7 and 8.
                val link = (o as Uri).toString()
                data.imgWebLink = link
                data.imgRest = null
                val banner = data.banner
                if (banner != null) {
                    val bitmap = BitmapFactory.decodeByteArray(banner, 0, banner.size)
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
                    val description = Constants.TableName.RESTAURANT_DATA.description
                    val id = data.id
                    val path = folder + "/" + description + "/Rest_Banner/" + id
                    val bannerReference = storageRoot.child(path)
                    val task = bannerReference.putStream(ByteArrayInputStream(stream.toByteArray()))
                    val lambda = `CloudDataSyncRepository$$ExternalSyntheticLambda23`(data, parentDocument, repository, 2)
                    // Lambda21 routes id 17 to Lambda23, which matches the object built above, so
                    // changing only the id or only the type makes the callback throw
                    // ClassCastException.
                    task.addOnSuccessListener(`CloudDataSyncRepository$$ExternalSyntheticLambda21`(lambda, 17))
                        .addOnFailureListener(`CloudDataSyncRepository$$ExternalSyntheticLambda13`(repository, 7))
                } else {
                    data.banner = null
                    data.bannerWeblink = ""
                    val document = parentDocument.collection(Constants.TableName.RESTAURANT_DATA.description)
                        .document(data.id.toString())
                    val task = document.set(data)
                    val lambda = `CloudDataSyncRepository$$ExternalSyntheticLambda26`(repository, 3)
                    // Id 18 in Lambda21 resolves to Lambda26, the type built here.
                    task.addOnSuccessListener(`CloudDataSyncRepository$$ExternalSyntheticLambda21`(lambda, 18))
                        .addOnFailureListener(`CloudDataSyncRepository$$ExternalSyntheticLambda13`(repository, 8))
                }
                return Unit
            }
        }
        // Stages 0 and 1 end here after only registering a listener for the download URL.
        return Unit
    }
}
