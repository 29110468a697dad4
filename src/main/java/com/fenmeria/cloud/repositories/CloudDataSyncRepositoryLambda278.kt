/*
 * Handles two kinds of Firestore failure in one OnFailureListener, and classId is fixed by the
 * constructor used. For a failed meal image download, the meal is saved without images and a
 * shared counter advances. When the counter reaches the list size, the work moves on to menu
 * images. For a failed batch upload, the table name is logged, the shared failed flag is raised,
 * an error message is shown and the foreground service stops itself.
 */
package com.fenmeria.cloud.repositories

import com.bupos.R
import com.google.android.gms.tasks.OnFailureListener
import com.fenmeria.cloud.services.SaveCloudDataServiceForeground
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.model.OnlineSyncTable
import java.io.Serializable
import kotlin.jvm.internal.Ref

// `classId` 0 handles a failed meal image download, 1 a failed batch upload.
class CloudDataSyncRepositoryLambda278 : OnFailureListener {
    val classId: Int
    val owner: Any
    val item: Any
    val ref: Serializable
    val number: Int

    constructor(repository: CloudDataSyncRepository, meal: Meal, counter: Ref.IntRef, listSize: Int) {
        this.classId = 0
        this.owner = repository
        this.item = meal
        this.ref = counter
        this.number = listSize
    }

    constructor(foreground: SaveCloudDataServiceForeground, list: List<*>, index: Int, failed: Ref.BooleanRef) {
        this.classId = 1
        this.owner = foreground
        this.item = list
        this.number = index
        this.ref = failed
    }

    override fun onFailure(e: Exception) {
        when (classId) {
            0 -> {
                val repository = owner as CloudDataSyncRepository
                val meal = item as Meal
                val counter = ref as Ref.IntRef
                val listSize: Int = number
                repository.log.info("get Meal Image From Storage $e")
                // The meal is still saved, with no image list, so a failed download is stored the
                // same way as a meal without images.
                meal.setMealImagesList(null)
                repository.log.info("SuccessFull -> getMealsFromCloudForImages -> No Image" + meal.getMealName())
                repository.mealService.update(meal, Constants.DataOperationAction.CLOUD.action)
                counter.element = counter.element + 1
                // The phase switch happens only when this increment makes the counter exactly
                // equal to listSize. For example, with listSize 3 and a counter at 2, this failure
                // raises it to 3 and starts getMenusFromCloudForImages.
                if (counter.element == listSize) {
                    repository.settingsService.insertOrUpdate("getMealImageState", "Completed")
                    repository.settingsService.insertOrUpdate("getMenuImageState", "InProgress")
                    repository.getMenusFromCloudForImages()
                    repository.log.info("SuccessFull -> getMealsFromCloudForImages")
                }
            }

            else -> {
                val foreground = owner as SaveCloudDataServiceForeground
                val list = item as List<*>
                val failed = ref as Ref.BooleanRef
                foreground.log.info(
                    "Error -> addDataToCloudWithBatch " + (list[number] as OnlineSyncTable).tableName +
                        "-> Exception : " + e
                )
                // The shared flag is set to true so the code holding the same BooleanRef can see
                // that the batch failed.
                failed.element = true
                foreground.showMessage(foreground.applicationContext.getString(R.string.errorsavecloud))
                // stopForeground(false) leaves the notification in place, and stopSelf then ends
                // the service.
                foreground.stopForeground(false)
                foreground.stopSelf()
            }
        }
    }
}
