package com.fenmeria.cloud.repositories

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.bupos.BuildConfig
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.Constants
import com.fenmeria.util.Util
import com.fenmeria.util.getLargeIconForNotification
import com.fenmeria.util.getSmallIconForNotification
import java.util.Random

/**
 * Builds and posts local notifications for cloud sync events. The Context is used for system
 * services, string resources and the login intent.
 */
class CloudDataSyncRepository(@JvmField val context: Context) {

    private var channelName: String? = null
    /**
     * Every branch assigns this before the builder reads it. Reading it before the first call to
     * createnNotification throws UninitializedPropertyAccessException. Between calls it holds the
     * last channel used.
     */
    lateinit var channelId: String


    // Posts a notification for the given alert type. Tapping it opens the login screen only
    // when the app isn't already running.
    fun createnNotification(type: String, text: String) {
        // This is assigned in at most one branch per call and stays null whenever the app is
        // running.
        var pIntent: PendingIntent? = null
        // The type selects title, text, channel and notification id. Only Bill_Alert and the
        // fallback append the caller's text; every other type ignores it. Any type not listed, in
        // any letter case, takes the fallback.
        when (type) {
            "Table_Order" -> {
                val resultIntent = Intent(context, LoginActivity::class.java)
                // With CLEAR_TOP plus SINGLE_TOP, an existing LoginActivity in the task receives
                // this intent through onNewIntent instead of being recreated. Activities above it
                // are finished.
                resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                resultIntent.putExtra("Message", "Notification_TableOrder")
                // While the app is running, pIntent stays null, so the notification carries no
                // content intent and tapping it launches nothing.
                if (!Util.isAppRunning(context)) {
                    // Every branch uses request code 0 with the same target activity. Android
                    // matches PendingIntents without comparing extras, so FLAG_UPDATE_CURRENT
                    // rewrites the "Message" extra of every earlier pending notification to this
                    // call's value. FLAG_IMMUTABLE stops the receiver from changing the intent,
                    // and it meets the explicit mutability flag that Android 12 and later require.
                    pIntent = PendingIntent.getActivity(
                            context,
                            0,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                }

                val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Channel "101" is shared by Table_Order, CloudOp, the fallback, Bill_Alert in the
                // two listed flavors and both Online_Cash_Order branches. Once a channel exists,
                // creating it again with the same ID only updates its name and description. Sound,
                // vibration, lights and importance keep whatever the first creating call set, or
                // whatever the user has changed since.
                channelId = "101"

                // NotificationChannel exists only from API 26. Below that, sound, vibration and
                // urgency come from the builder's defaults and priority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel(channelId, channelName, importance)
                    mChannel.enableLights(true)
                    mChannel.enableVibration(true)
                    // The pattern alternates wait and vibrate times in ms: wait 0, vibrate 1000,
                    // wait 0, vibrate 0. That gives one single 1-second buzz.
                    mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                    mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                    mNotifyManager.createNotificationChannel(mChannel)
                }

                // On API 26 and later, the channel's importance and sound override setDefaults and
                // setPriority. These builder settings only matter on older devices.
                val mBuilder = NotificationCompat.Builder(context, channelId)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentTitle(context.getString(R.string.onlinetableorder))
                        .setLargeIcon(getLargeIconForNotification())
                        .setAutoCancel(true)
                        .setColor(861702074)
                        .setContentText(context.getString(R.string.newOnlineTableOrder))
                        .setSmallIcon(getSmallIconForNotification())
                        .setContentIntent(pIntent)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                // This seeds a fresh Random with the current time and takes an id from 0 to 999.
                // Two calls in the same millisecond get the same seed and the same id, so the
                // second notification replaces the first. Different seeds can also draw the same
                // id, for example both drawing 417.
                val mNotificationId = Random(System.currentTimeMillis()).nextInt(1000)

                mNotifyManager.notify(mNotificationId, mBuilder.build())
            }

            "Bill_Alert" -> {

                // Only the two listed flavors get the fixed id and a channel with an explicit
                // sound. Every other flavor takes the else branch, which uses channel "110" and a
                // random id.
                if (BuildConfig.FLAVOR.equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) || BuildConfig.FLAVOR.equals(
                        Constants.FlavorType.REPOS.getDescription())) {
                    val resultIntent = Intent(context, LoginActivity::class.java)
                    resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    // Bill_Alert sends the same "Message" value as Table_Order.
                    resultIntent.putExtra("Message", "Notification_TableOrder")
                    if (!Util.isAppRunning(context)) {
                        pIntent = PendingIntent.getActivity(
                                context,
                                0,
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }

                    val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    channelId = "101"

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val mChannel = NotificationChannel(channelId, channelName, importance)
                        // The sound is attached to the channel with notification usage, so it
                        // applies on API 26 and later. The builder's setSound below only affects
                        // older versions.
                        val audioAttributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                        // This URI follows the user's chosen default notification sound rather
                        // than a bundled file.
                        val sound = Settings.System.DEFAULT_NOTIFICATION_URI
                        mChannel.enableLights(true)
                        mChannel.enableVibration(true)
                        mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        mChannel.setSound(sound, audioAttributes)
                        mNotifyManager.createNotificationChannel(mChannel)
                    }

                    val mBuilder = NotificationCompat.Builder(context, channelId)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentTitle(context.getString(R.string.onlinetableorder))
                            .setLargeIcon(getLargeIconForNotification())
                            .setAutoCancel(true)
                            .setColor(861702074)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION)
                            .setContentText(context.getString(R.string.billAlert) + " " + text)
                            .setSmallIcon(getSmallIconForNotification())
                            .setContentIntent(pIntent)
                            .setWhen(System.currentTimeMillis())
                    // With the fixed id 1, each new alert replaces the previous one instead of
                    // stacking. In these flavors it also replaces any Online_Cash_Order or
                    // Online_Order notification posted with id 1.
                    val mNotificationId = 1

                    mNotifyManager.notify(mNotificationId, mBuilder.build())

                } else {
                    val resultIntent = Intent(context, LoginActivity::class.java)
                    resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    resultIntent.putExtra("Message", "Notification_TableOrder")
                    if (!Util.isAppRunning(context)) {
                        pIntent = PendingIntent.getActivity(
                                context,
                                0,
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }

                    val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Bill alerts in other flavors use their own channel "110", created without an
                    // explicit sound. On API 26 and later it therefore plays the channel default
                    // for IMPORTANCE_HIGH.
                    channelId = "110"

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val mChannel = NotificationChannel(channelId, channelName, importance)
                        mChannel.enableLights(true)
                        mChannel.enableVibration(true)
                        mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        mNotifyManager.createNotificationChannel(mChannel)
                    }

                    val mBuilder = NotificationCompat.Builder(context, channelId)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setSmallIcon(getSmallIconForNotification())
                            .setColor(861702074)
                            .setColor(861702074)
                            .setContentTitle(context.getString(R.string.onlinetableorder))
                            .setLargeIcon(getLargeIconForNotification())
                            .setAutoCancel(true)
                            .setContentText(context.getString(R.string.billAlert) + " " + text)
                            .setContentIntent(pIntent)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(Notification.PRIORITY_MAX)
                    // This draws a random id as Table_Order does, so bill alerts in these flavors
                    // stack instead of replacing each other.
                    val mNotificationId = Random(System.currentTimeMillis()).nextInt(1000)

                    mNotifyManager.notify(mNotificationId, mBuilder.build())
                }
            }
            "CloudOp" -> {
                val resultIntent = Intent(context, LoginActivity::class.java)
                resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                // CloudOp sends its own "Message" value but shows the same title and text as
                // Table_Order.
                resultIntent.putExtra("Message", "Notification_CloudOp")
                if (!Util.isAppRunning(context)) {
                    pIntent = PendingIntent.getActivity(
                            context,
                            0,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                }

                val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                channelId = "101"

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel(channelId, channelName, importance)
                    mChannel.enableLights(true)
                    mChannel.enableVibration(true)
                    mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                    mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                    mNotifyManager.createNotificationChannel(mChannel)
                }

                val mBuilder = NotificationCompat.Builder(context, channelId)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentTitle(context.getString(R.string.onlinetableorder))
                        .setLargeIcon(getLargeIconForNotification())
                        .setAutoCancel(true)
                        .setColor(861702074)
                        .setContentText(context.getString(R.string.newOnlineTableOrder))
                        .setSmallIcon(getSmallIconForNotification())
                        .setContentIntent(pIntent)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                val mNotificationId = Random(System.currentTimeMillis()).nextInt(1000)

                mNotifyManager.notify(mNotificationId, mBuilder.build())
            }
            "Online_Cash_Order" -> {
                // This uses the same flavor split as Bill_Alert: the two listed flavors get the
                // fixed id 1, and the others get a random id.
                if (BuildConfig.FLAVOR.equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) || BuildConfig.FLAVOR.equals(
                        Constants.FlavorType.REPOS.getDescription())) {
                    val resultIntent = Intent(context, LoginActivity::class.java)
                    resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    resultIntent.putExtra("Message", "Notification_OnlineCashOrder")
                    if (!Util.isAppRunning(context)) {
                        pIntent = PendingIntent.getActivity(
                                context,
                                0,
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }

                    val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // The sound and vibration set here only take effect if this call is the first
                    // to create "101". Otherwise the existing channel's settings stay.
                    channelId = "101"

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val mChannel = NotificationChannel(channelId, channelName, importance)
                        val audioAttributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                        val sound = Settings.System.DEFAULT_NOTIFICATION_URI

                        mChannel.enableLights(true)
                        mChannel.enableVibration(true)
                        mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        mChannel.setSound(sound, audioAttributes)
                        mNotifyManager.createNotificationChannel(mChannel)
                    }

                    val mBuilder = NotificationCompat.Builder(context, channelId)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentTitle(context.getString(R.string.onlinecashorder))
                            .setLargeIcon(getLargeIconForNotification())
                            .setAutoCancel(true)
                            .setColor(861702074)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION)
                            .setContentText(context.getString(R.string.newonlinecashorder))
                            .setSmallIcon(getSmallIconForNotification())
                            .setContentIntent(pIntent)
                            .setWhen(System.currentTimeMillis())
                    // This shares id 1 with Bill_Alert and Online_Order in these flavors, so the
                    // most recent of the three replaces the others.
                    val mNotificationId = 1

                    mNotifyManager.notify(mNotificationId, mBuilder.build())
                } else {
                    val resultIntent = Intent(context, LoginActivity::class.java)
                    resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    resultIntent.putExtra("Message", "Notification_OnlineCashOrder")
                    if (!Util.isAppRunning(context)) {
                        pIntent = PendingIntent.getActivity(
                                context,
                                0,
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }

                    val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Unlike Bill_Alert, other flavors stay on channel "101" here. They differ
                    // from the listed flavors only by using a random id.
                    channelId = "101"

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val mChannel = NotificationChannel(channelId, channelName, importance)
                        val audioAttributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                        val sound = Settings.System.DEFAULT_NOTIFICATION_URI

                        mChannel.enableLights(true)
                        mChannel.enableVibration(true)
                        mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        mChannel.setSound(sound, audioAttributes)
                        mNotifyManager.createNotificationChannel(mChannel)
                    }

                    val mBuilder = NotificationCompat.Builder(context, channelId)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(getSmallIconForNotification())
                            .setColor(861702074)
                            .setContentTitle(context.getString(R.string.onlinecashorder))
                            .setLargeIcon(getLargeIconForNotification())
                            .setAutoCancel(true)
                            .setContentText(context.getString(R.string.newonlinecashorder))
                            .setContentIntent(pIntent)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(Notification.PRIORITY_MAX)
                    val mNotificationId = Random(System.currentTimeMillis()).nextInt(1000)

                    mNotifyManager.notify(mNotificationId, mBuilder.build())
                }

            }
            "Online_Order" -> {
                if (BuildConfig.FLAVOR.equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) || BuildConfig.FLAVOR.equals(
                        Constants.FlavorType.REPOS.getDescription())) {
                    val resultIntent = Intent(context, LoginActivity::class.java)
                    resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    resultIntent.putExtra("Message", "Notification_OnlineOrder")
                    if (!Util.isAppRunning(context)) {
                        pIntent = PendingIntent.getActivity(
                                context,
                                0,
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }

                    val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Online_Order takes its channel id from constants, with one id per flavor
                    // group instead of the shared "101".
                    channelId = Constants.NotificationChannelsID.REPOS_CLOUD_DATA_SYNC.code

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val mChannel = NotificationChannel(channelId, channelName, importance)
                        val audioAttributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                        val sound = Settings.System.DEFAULT_NOTIFICATION_URI

                        mChannel.enableLights(true)
                        mChannel.enableVibration(true)
                        mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        mChannel.setSound(sound, audioAttributes)
                        mNotifyManager.createNotificationChannel(mChannel)
                    }

                    val mBuilder = NotificationCompat.Builder(context, channelId)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentTitle(context.getString(R.string.onlineorder))
                            .setLargeIcon(getLargeIconForNotification())
                            .setAutoCancel(true)
                            .setColor(861702074)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION)
                            .setContentText(context.getString(R.string.newOnlineOrder))
                            .setSmallIcon(getSmallIconForNotification())
                            .setContentIntent(pIntent)
                            .setWhen(System.currentTimeMillis())
                    val mNotificationId = 1

                    mNotifyManager.notify(mNotificationId, mBuilder.build())
                } else {
                    val resultIntent = Intent(context, LoginActivity::class.java)
                    resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    resultIntent.putExtra("Message", "Notification_OnlineOrder")
                    if (!Util.isAppRunning(context)) {
                        pIntent = PendingIntent.getActivity(
                                context,
                                0,
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }

                    val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Other flavors use the MARKETPOS channel id, so their channel settings are
                    // separate from those of the listed flavors.
                    channelId = Constants.NotificationChannelsID.MARKETPOS_CLOUD_DATA_SYNC.code

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val mChannel = NotificationChannel(channelId, channelName, importance)
                        val audioAttributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                        val sound = Settings.System.DEFAULT_NOTIFICATION_URI

                        mChannel.enableLights(true)
                        mChannel.enableVibration(true)
                        mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        mChannel.setSound(sound, audioAttributes)
                        mNotifyManager.createNotificationChannel(mChannel)
                    }

                    val mBuilder = NotificationCompat.Builder(context, channelId)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(getSmallIconForNotification())
                            .setColor(861702074)
                            .setContentTitle(context.getString(R.string.onlineorder))
                            .setLargeIcon(getLargeIconForNotification())
                            .setAutoCancel(true)
                            .setContentText(context.getString(R.string.newOnlineOrder))
                            .setContentIntent(pIntent)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(Notification.PRIORITY_MAX)
                    // This is a random id as elsewhere, so online orders in other flavors stack
                    // rather than replace each other.
                    val mNotificationId = Random(System.currentTimeMillis()).nextInt(1000)

                    mNotifyManager.notify(mNotificationId, mBuilder.build())

                }
            }
            else -> {
                val resultIntent = Intent(context, LoginActivity::class.java)
                resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                resultIntent.putExtra("Message", "Notification_TableOrder")
                if (!Util.isAppRunning(context)) {
                    pIntent = PendingIntent.getActivity(
                            context,
                            0,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                }

                val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                channelId = "101"

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel(channelId, channelName, importance)
                    mChannel.enableLights(true)
                    mChannel.enableVibration(true)
                    mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                    mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                    mNotifyManager.createNotificationChannel(mChannel)
                }

                // The fallback shows the table-order title, with the waiterAlert string, a space
                // and the caller's text as the content.
                val mBuilder = NotificationCompat.Builder(context, channelId)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentTitle(context.getString(R.string.onlinetableorder))
                        .setLargeIcon(getLargeIconForNotification())
                        .setAutoCancel(true)
                        .setColor(861702074)
                        .setContentText(context.getString(R.string.waiterAlert) + " " + text)
                        .setSmallIcon(getSmallIconForNotification())
                        .setContentIntent(pIntent)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                val mNotificationId = Random(System.currentTimeMillis()).nextInt(1000)

                mNotifyManager.notify(mNotificationId, mBuilder.build())
            }
        }

        // This runs once after whichever branch posted, for every type including the fallback.
        notifyObserverNotificationWarn()
    }

}
