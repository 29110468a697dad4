/*
 * Sets up an online-sync foreground service, or logs a WorkManager constraint change, depending on
 * classId. invoke builds a fresh instance with the same owner and classId and runs its body at
 * once on the calling thread, so nothing suspends. In the setup path it builds repositories, tasks
 * and a connectivity receiver and stores them on the service. It then registers that receiver and,
 * depending on flavor descriptions, schedules periodic tasks on AppData.reposExecuterScheduled.
 * The owner must match classId: OnlineSystemServiceForeground for 0 and WorkSpec otherwise, or the
 * cast throws ClassCastException.
 */
package com.fenmeria.cloud.services

import android.content.IntentFilter
import android.os.Build
import androidx.work.Logger
import androidx.work.impl.model.WorkSpec
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.activity.OnlineSystemConnectivityReceiver
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.cloud.repositories.GeneralRepository
import com.fenmeria.cloud.repositories.OnlineMarketRepository
import com.fenmeria.dao.NotExportedReceiverRegistrar
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import org.slf4j.LoggerFactory

// classId selects which of the merged bodies runs: 0 sets up the online service, any other value logs a constraint change.
class OnlineSystemServiceForegroundOnCreateLambda(
    val owner: Any,
    private val continuation: Continuation<*>?,
    val classId: Int
) : Function2<Any?, Continuation<Unit>, Any?> {

    /**
     * The value argument is ignored. The copy keeps owner but takes the given continuation, and
     * any classId other than 0 becomes 1, so both still pick the same branch.
     */
    fun create(value: Any?, continuation: Continuation<*>?): OnlineSystemServiceForegroundOnCreateLambda {
        return when (classId) {
            0 -> OnlineSystemServiceForegroundOnCreateLambda(owner as OnlineSystemServiceForeground, continuation, 0)
            else -> OnlineSystemServiceForegroundOnCreateLambda(owner as WorkSpec, continuation, 1)
        }
    }

    /**
     * The result of invokeSuspend is discarded and Unit is returned directly, so completion is
     * never resumed by this call.
     */
    override fun invoke(value: Any?, completion: Continuation<Unit>): Any? {
        create(value, completion).invokeSuspend(Unit)
        return Unit
    }

    fun invokeSuspend(result: Any?): Any {
        when (classId) {
            0 -> {
                // Every assignment below writes into fields of this service instance, so later
                // service code reads what is built here.
                val foreground = owner as OnlineSystemServiceForeground
                foreground.log.info("OnlineSystemServiceForeground -> initializeRepositories")
                val recordDbOperationService = foreground.recordDbOperationService
                // GeneralRepository gets the service itself plus the recordDbOperationService
                // already held by the service.
                foreground.generalRepository = GeneralRepository(foreground, recordDbOperationService)
                // Resolve the services the online market repository depends on
                LoggerFactory.getLogger(OnlineMarketRepository::class.java)!!
                (AppData.mainApplication.component!! as DaggerAppComponent).mealService!!
                (AppData.mainApplication.component!! as DaggerAppComponent).orderService!!
                (AppData.mainApplication.component!! as DaggerAppComponent).pocketOrderService!!
                (AppData.mainApplication.component!! as DaggerAppComponent).customerService!!
                (AppData.mainApplication.component!! as DaggerAppComponent).settingsService!!
                (AppData.mainApplication.component!! as DaggerAppComponent).userService!!
                (AppData.mainApplication.component!! as DaggerAppComponent).tableService!!
                (AppData.mainApplication.component!! as DaggerAppComponent).onlineSyncTableService!!
                (AppData.mainApplication.component!! as DaggerAppComponent).mealCategoryService!!
                (AppData.mainApplication.component!! as DaggerAppComponent).restaurantDataService!!
                (AppData.mainApplication.component!! as DaggerAppComponent).propertyService!!
                // The repository, upgrade service and tasks below replace whatever the service
                // held before, so running this body twice leaves only the newest instances.
                foreground.cloudDataSyncRepository = CloudDataSyncRepository(foreground)
                foreground.upgradeDatabaseService = UpgradeDatabaseService()
                FirebaseAuth.getInstance()
                foreground.taskCloudSync = OnlineSystemServiceTask(foreground, 0)
                foreground.taskCloudRealTime = OnlineSystemServiceTask(foreground, 5)
                foreground.mInternetReceiver = OnlineSystemConnectivityReceiver(foreground, 6)
                // The receiver listens for the connectivity-change broadcast action.
                val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                // The check is strictly greater than TIRAMISU (API 33), so API 34 and above
                // register through NotExportedReceiverRegistrar, while API 33 and below call
                // registerReceiver directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    NotExportedReceiverRegistrar.registerReceiver(foreground, foreground.mInternetReceiver, filter)
                } else {
                    foreground.registerReceiver(foreground.mInternetReceiver, filter)
                }

                // The type is fixed to REPOS here, so the conditions below depend only on the
                // constant descriptions of the four flavors.
                val type = Constants.FlavorType.REPOS
                // The outer block runs when any of the four flavor descriptions equals
                // "buposPlay".
                if ("buposPlay" == type.description ||
                    "buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description ||
                    "buposPlay" == Constants.FlavorType.BUPOS.description ||
                    "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description
                ) {
                    val lambda = OnlineSystemServiceTask(foreground, 6)
                    // The first run comes 5 seconds after scheduling and then every 300 seconds (5
                    // minutes). The returned ScheduledFuture is kept on the service.
                    foreground.futureSurveyControllerService =
                        AppData.reposExecuterScheduled.scheduleAtFixedRate(lambda, 5L, 300L, TimeUnit.SECONDS)
                    // This narrower check covers only REPOS and REPOS_PLAY_STORE, so the second
                    // schedule is a subset of the first.
                    if ("buposPlay" == type.description ||
                        "buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description
                    ) {
                        val lambda1 = OnlineSystemServiceTask(foreground, 1)
                        // The first run comes after 5 seconds and then every 60 seconds, on the
                        // same shared scheduled executor.
                        foreground.futureRezervationControllerService =
                            AppData.reposExecuterScheduled.scheduleAtFixedRate(lambda1, 5L, 60L, TimeUnit.SECONDS)
                    }
                }
                return Unit
            }
            else -> {
                val spec = owner as WorkSpec
                // The WorkSpec is logged through its string form at debug level, and nothing else
                // changes.
                Logger.get().debug(Logger.tagWithPrefix("ConstraintTrkngWrkr"), "Constraints changed for " + spec)
                return Unit
            }
        }
    }
}
