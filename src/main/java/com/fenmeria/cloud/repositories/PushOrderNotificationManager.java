/*
 * Turns synced order changes into local alerts on an Android device, for whichever build flavor is
 * running. createNotification uses the flavor, the cloud operation code and the order's state to
 * decide whether to alert at all. It then either builds a title and a one-line message for
 * pushNotification, or only sounds and vibrates through notificationSoundAndVibrate.
 * pushNotification recreates a high-importance channel, posts the notification and may itself call
 * playBeep and vibrate. Most alert switches are settings values read fresh on each call, and
 * playBeep and vibrate share timestamps kept in AppData to space out repeats.
 */
package com.fenmeria.cloud.repositories;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.bupos.BuildConfig;
import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealTableHistory;
import com.fenmeria.model.Order;
import com.fenmeria.services.MealService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.TableService;
import com.fenmeria.services.UserService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;
import com.fenmeria.util.ViewUtilsKt;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;

/**
 * One shared instance per process is handed out by getInstance. The constructor looks up its
 * services once from the application component, so AppData.mainApplication must be set before the
 * first construction.
 */
public final class PushOrderNotificationManager {

	/**
	 * Static, so every call on any instance writes to the same logger.
	 */
	public static final LoggerUtil logger = new LoggerUtil(PushOrderNotificationManager.class);

	/**
	 * Formats the order's created or completed timestamp that follows the order-date label:
	 * year-month-day, then 24-hour time to the second.
	 */
	public final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Used for string resources, system services and the notification intent. For the shared
	 * instance this is the context passed to the first getInstance call.
	 */
	public final Context mcontext;

	/**
	 * Reads alert switches by key on every call, so a changed setting takes effect on the next
	 * notification without rebuilding this object.
	 */
	public final SettingsService settingsService;
	public final MealService mealService;

	public final TableService tableService;

	public final UserService userService;

	/**
	 * Resolved once per instance; the recreated channel and every posted notification use this id.
	 */
	public final String channelId = Constants.NotificationChannelsID.REPOS_CLOUD_DATA_SYNC.getCode();

	/**
	 * Takes the services from the application component rather than from parameters; only the
	 * context comes from the caller.
	 */
	public PushOrderNotificationManager(Context pContext) {
		this.settingsService = AppData.mainApplication.component.getSettingsService();
		this.mealService = AppData.mainApplication.component.getMealService();
		this.tableService = AppData.mainApplication.component.getTableService();
		this.userService = AppData.mainApplication.component.getUserService();
		this.mcontext = pContext;
	}

	/**
	 * Holds the lazily created shared instance; it stays null until the first getInstance call.
	 */
	public static PushOrderNotificationManager instance = null;

	/**
	 * Creates the instance under the class lock on the first call only. Later context arguments
	 * are ignored, so every caller gets the instance built with the first context.
	 */
	public static synchronized PushOrderNotificationManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushOrderNotificationManager(context);
		}
		return instance;
	}

	/**
	 * Does nothing when the context is null, when the flavor is none of the handled ones, or when
	 * the relevant switch is off. A switch counts as on only when its stored value is exactly
	 * "true"; null or any other text means off. With notificationWithDetail on, a message is built
	 * and posted; with it off, only sound and vibration are attempted.
	 */
	public final void createNotification(Order order, int action) {
		String notificationMessage = "";
		// notificationMessage is still empty here, so this entry log records only the order id.
		logger.flowMethodObject("createNotification", notificationMessage, Order.class, order.getId(), false);

		if (mcontext != null) {
			String flavorType = BuildConfig.FLAVOR;
			// The four cash-side flavors share one path keyed by the cloud operation code.
			// Operation codes other than the four tested below fall through with no alert.
			if (Constants.FlavorType.REPOS.getDescription().equals(flavorType) || Constants.FlavorType.REPOS_PLAY_STORE.getDescription().equals(flavorType) || Constants.FlavorType.BUPOS.getDescription().equals(flavorType)
					|| Constants.FlavorType.BUPOS_PLAY_STORE.getDescription().equals(flavorType)) {
				logger.flowMethodObject("createNotificationForCash", "action -> " + action + " ", Order.class, order.getId(), false);
				// A new order is announced only when notificationOnInsertWaiter is "true".
				if (action == Constants.CloudOperationType.INSERT.getCode()) {
					if (settingsService.getValue("notificationOnInsertWaiter") != null && settingsService.getValue("notificationOnInsertWaiter").equals("true")) {
						if (settingsService.getValue("notificationWithDetail") != null && settingsService.getValue("notificationWithDetail").equals("true")) {
							// Orders that are not table orders show the completion time. Table
							// orders show the table name instead.
							if (order.getOrderType() != Constants.OrderType.TABLE_ORDER.getCode()) {

								notificationMessage = this.mcontext.getString(R.string.orderDate) + dateFormatter.format(order.getCompleted());
								pushNotification(Constants.CloudRequestType.QUICKORDER_INSERT.getCode(), this.mcontext.getString(R.string.notification_orderinsert), notificationMessage);
							} else {
								// A table order that arrives already completed raises nothing, not
								// even sound or vibration.
								if (order.getOrderState() != Constants.OrderState.ORDER_COMPLETED.getCode()) {
									MealTableHistory mealTable = tableService.getTableHistoryWithHID(order.getTableHistoryId());
									notificationMessage = this.mcontext.getString(R.string.tableName) + mealTable.getTableName();
									pushNotification(Constants.CloudRequestType.INSERT_TABLE_ORDER.getCode(), this.mcontext.getString(R.string.notification_orderinsert), notificationMessage);
								}
							}
						} else {
							// Detail is off, so no notification is posted; sound and vibration
							// still follow their own settings.
							notificationSoundAndVibrate();
						}
					}
				} else if (action == Constants.CloudOperationType.UPDATE.getCode()) {
					if (settingsService.getValue("notificationOnUpdateWaiter") != null && settingsService.getValue("notificationOnUpdateWaiter").equals("true")) {
						if (settingsService.getValue("notificationWithDetail") != null && settingsService.getValue("notificationWithDetail").equals("true")) {
							// The newest edit-history entry, the last in the list, supplies the
							// detail code; an empty list leaves -1.
							List<Order.EditHistory> editList = order.getEditHistoryList();
							Integer detailCode = -1;
							if (!editList.isEmpty()) {
								detailCode = editList.get(editList.size() - 1).getDetailCode();
							}

							// A completed order uses the completed title. Orders with type code 3
							// carry the table name and the PAYMENT request type, others the
							// completion time and QUICKORDER_UPDATE.
							if (detailCode == Constants.OrderDetailCode.ORDER_COMPLETED.getCode()) {
								if (order.getOrderType() == 3) {
									MealTableHistory mealTable = tableService.getTableHistoryWithHID(order.getTableHistoryId());
									notificationMessage = this.mcontext.getString(R.string.tableName) + mealTable.getTableName();
									pushNotification(Constants.CloudRequestType.PAYMENT.getCode(), this.mcontext.getString(R.string.OrderState_Completed), notificationMessage);
								} else {
									notificationMessage = this.mcontext.getString(R.string.orderDate) + dateFormatter.format(order.getCompleted());
									pushNotification(Constants.CloudRequestType.QUICKORDER_UPDATE.getCode(), this.mcontext.getString(R.string.OrderState_Completed), notificationMessage);
								}
							} else {
								// Any other detail code is announced as an update, with the table
								// name for type code 3 and the completion time otherwise.
								if (order.getOrderType() == 3) {
									MealTableHistory mealTable = tableService.getTableHistoryWithHID(order.getTableHistoryId());
									notificationMessage = this.mcontext.getString(R.string.tableName) + mealTable.getTableName();
									pushNotification(Constants.CloudRequestType.UPDATE_TABLE_ORDER.getCode(), this.mcontext.getString(R.string.notification_orderupdate), notificationMessage);
								} else {
									notificationMessage = this.mcontext.getString(R.string.orderDate) + dateFormatter.format(order.getCompleted());
									pushNotification(Constants.CloudRequestType.QUICKORDER_UPDATE.getCode(), this.mcontext.getString(R.string.notification_orderupdate), notificationMessage);
								}
							}
						} else {
							notificationSoundAndVibrate();
						}
					}
				} else if (action == Constants.CloudOperationType.UPDATE_ORDER_ITEM.getCode()) {
					// Partial readiness is gated by notificationOnReadyPartial. Orders with type
					// code 3 show the table name; others show the creation time rather than the
					// completion time used by the update path.
					if (settingsService.getValue("notificationOnReadyPartial") != null && settingsService.getValue("notificationOnReadyPartial").equals("true")) {
						if (settingsService.getValue("notificationWithDetail") != null && settingsService.getValue("notificationWithDetail").equals("true")) {
							if (order.getOrderType() == 3) {
								MealTableHistory mealTable = tableService.getTableHistoryWithHID(order.getTableHistoryId());
								notificationMessage = this.mcontext.getString(R.string.tableName) + mealTable.getTableName();

								pushNotification(Constants.CloudRequestType.KITCHEN_UPDATE_SINGLE.getCode(), this.mcontext.getString(R.string.notification_orderpartialready), notificationMessage);
							} else {
								notificationMessage = this.mcontext.getString(R.string.orderDate) + dateFormatter.format(order.getCreated());

								pushNotification(Constants.CloudRequestType.KITCHEN_UPDATE_SINGLE.getCode(), this.mcontext.getString(R.string.notification_orderpartialready), notificationMessage);
							}
						} else {
							notificationSoundAndVibrate();
						}
					}
				} else if (action == Constants.CloudOperationType.UPDATE_ORDER_ITEM_ALL.getCode()) {
					// Full readiness follows the same pattern under notificationOnReadyAll,
					// posting with the KITCHEN_UPDATE_ALL request type and the ready title.
					if (settingsService.getValue("notificationOnReadyAll") != null && settingsService.getValue("notificationOnReadyAll").equals("true")) {
						if (settingsService.getValue("notificationWithDetail") != null && settingsService.getValue("notificationWithDetail").equals("true")) {
							if (order.getOrderType() == 3) {
								MealTableHistory mealTable = tableService.getTableHistoryWithHID(order.getTableHistoryId());
								notificationMessage = this.mcontext.getString(R.string.tableName) + mealTable.getTableName();

								pushNotification(Constants.CloudRequestType.KITCHEN_UPDATE_ALL.getCode(), this.mcontext.getString(R.string.notification_orderready), notificationMessage);
							} else {
								notificationMessage = this.mcontext.getString(R.string.orderDate) + dateFormatter.format(order.getCreated());
								pushNotification(Constants.CloudRequestType.KITCHEN_UPDATE_ALL.getCode(), this.mcontext.getString(R.string.notification_orderready), notificationMessage);
							}
						} else {
							notificationSoundAndVibrate();
						}
					}
				}

			} else {
				// The kitchen flavor alerts only when at least one ordered meal prints on a
				// kitchen printer, whether ordered directly or inside a menu item.
				if (flavorType.equals(Constants.FlavorType.KITCHEN.getDescription())) {
					logger.flowMethodObject("createNotificationForKitchen", "action -> " + action + " ", Order.class, order.getId(), false);
					// Set by the scan below and never reset, so a single matching meal is enough.
					boolean isNeedNotificationForKitchen = false;

					// Scans every item without stopping early. Meal-type items are looked up by
					// item id; every other item is treated as a menu, and each of its products is
					// looked up by meal id. Meals the service returns as null are skipped.
					for (Order.OrderItem item : order.getOrderItemList()) {
						if (item.getType() == Constants.ProductType.MEAL.getCode()) {
							Meal meal = mealService.getMeal(item.getItemId());
							if (meal != null) {
								if (meal.getPrinterSelection() == Constants.MealPrinterSelection.KITCHEN_PRINTER.getCode()
										|| meal.getPrinterSelection() == Constants.MealPrinterSelection.CASH_AND_KITCHEN_PRINTER.getCode()) {
									isNeedNotificationForKitchen = true;
								}
							}
						} else {
							// menu
							for (Order.OrderItem.OrderItemProduct itemProduct : item.getOrderItemProductList()) {
								Meal meal = mealService.getMeal(itemProduct.getMealId());
								if (meal != null) {
									if (meal.getPrinterSelection() == Constants.MealPrinterSelection.KITCHEN_PRINTER.getCode()
											|| meal.getPrinterSelection() == Constants.MealPrinterSelection.CASH_AND_KITCHEN_PRINTER.getCode()) {
										isNeedNotificationForKitchen = true;
									}
								}
							}
						}
					}

					// Every kitchen post below uses the QUICKORDER_INSERT request type. In
					// pushNotification they therefore all get the same Message extra and the same
					// PendingIntent request code.
					if (isNeedNotificationForKitchen) {
						logger.flowMethodObject("createNotificationForKitchen", "isNeedNotificationForKitchen -> yes ", Order.class, order.getId(), false);
						if (action == Constants.CloudOperationType.INSERT.getCode()) {
							if (settingsService.getValue("notificationOnInsertKitchen") != null && settingsService.getValue("notificationOnInsertKitchen").equals("true")) {

								if (settingsService.getValue("notificationWithDetail") != null && settingsService.getValue("notificationWithDetail").equals("true")) {
									// Both branches post the creation time under the insert title.
									// Table orders differ only in being skipped once completed.
									if (order.getOrderType() != Constants.OrderType.TABLE_ORDER.getCode()) {

										notificationMessage = this.mcontext.getString(R.string.orderDate) + dateFormatter.format(order.getCreated());
										pushNotification(Constants.CloudRequestType.QUICKORDER_INSERT.getCode(), this.mcontext.getString(R.string.notification_orderinsert), notificationMessage);
									} else {
										if (order.getOrderState() != Constants.OrderState.ORDER_COMPLETED.getCode()) {
											notificationMessage = this.mcontext.getString(R.string.orderDate) + dateFormatter.format(order.getCreated());
											pushNotification(Constants.CloudRequestType.QUICKORDER_INSERT.getCode(), this.mcontext.getString(R.string.notification_orderinsert), notificationMessage);
										}
									}
								} else {
									notificationSoundAndVibrate();
								}
							}
						} else if (action == Constants.CloudOperationType.UPDATE.getCode() || action == Constants.CloudOperationType.UPDATE_ORDER_ITEM.getCode() || action == Constants.CloudOperationType.UPDATE_ORDER_ITEM_ALL.getCode()) {
							// notificationWithDetail is tested before notificationOnUpdateKitchen.
							// With detail off, the device sounds and vibrates for any update even
							// when kitchen update alerts are switched off.
							if (settingsService.getValue("notificationWithDetail") != null && settingsService.getValue("notificationWithDetail").equals("true")) {
								if (settingsService.getValue("notificationOnUpdateKitchen") != null && settingsService.getValue("notificationOnUpdateKitchen").equals("true")) {
									// An empty edit history leaves the detail code at -1.
									List<Order.EditHistory> editList = order.getEditHistoryList();
									Integer detailCode = -1;
									if (!editList.isEmpty()) {
										detailCode = editList.get(editList.size() - 1).getDetailCode();
									}
									// Deleted orders are posted as canceled and edits or additions
									// of the listed kinds as updated. Any detail code not tested
									// here posts nothing.
									if (detailCode == Constants.OrderDetailCode.DELETED.getCode()) {
										notificationMessage = this.mcontext.getString(R.string.orderDate) + dateFormatter.format(order.getCreated());
										pushNotification(Constants.CloudRequestType.QUICKORDER_INSERT.getCode(), this.mcontext.getString(R.string.OrderState_Canceled), notificationMessage);
									} else if (detailCode == Constants.OrderDetailCode.ORDER_COMPLETED.getCode()) {
										// Completion alerts depend on a flag held in AppData
										// rather than on a settings value read here.
										if (AppData.notificationOnCompleteKitchen) {
											notificationMessage = this.mcontext.getString(R.string.orderDate) + dateFormatter.format(order.getCompleted());
											pushNotification(Constants.CloudRequestType.QUICKORDER_INSERT.getCode(), this.mcontext.getString(R.string.OrderState_Completed), notificationMessage);
										}
									} else if (detailCode == Constants.OrderDetailCode.EDITED.getCode() || detailCode == Constants.OrderDetailCode.ORDER_ADDED.getCode()
											|| detailCode == Constants.OrderDetailCode.IKRAM_ADDED.getCode() || detailCode == Constants.OrderDetailCode.IKRAM_EDITED.getCode()) {
										// Edits are labelled with the completion time, while
										// cancel and insert use the creation time.
										notificationMessage = this.mcontext.getString(R.string.orderDate) + dateFormatter.format(order.getCompleted());
										pushNotification(Constants.CloudRequestType.QUICKORDER_INSERT.getCode(), this.mcontext.getString(R.string.notification_orderupdate), notificationMessage);
									}
								}
							} else {
								notificationSoundAndVibrate();
							}
						}
					} else {
						logger.flowMethodObject("createNotificationForKitchen", "isNeedNotificationForKitchen -> no ", Order.class, order.getId(), false);
					}
				} else if (flavorType.equals(Constants.FlavorType.WAITER.getDescription())) {
					logger.flowMethodObject("createNotificationForWaiter", "action -> " + action + " ", Order.class, order.getId(), false);
					// inserts are not notified; other changes only for the logged-in waiter's own orders unless notificationWaiterAll is set
					if (action != Constants.CloudOperationType.INSERT.getCode()) {
						// Unless notificationWaiterAll is "true", the order must belong to the
						// last logged-in user. With no stored user id the method returns without
						// alerting.
						if (settingsService.getValue("notificationWaiterAll") == null || !settingsService.getValue("notificationWaiterAll").equals("true")) {
							if (settingsService.getValue("lastUserIdLogged") == null)
								return;

							// The order's user history is resolved to a user id and compared with
							// the stored id. A stored id that is not a number makes Long.parseLong
							// throw out of this method.
							if (userService.getUserHistoryWithHID(order.getUserHistoryId()).getUserId() != Long.parseLong(settingsService.getValue("lastUserIdLogged"))) {
								return;
							}
						}
						// Only the two readiness operations produce waiter alerts; a plain UPDATE
						// passes the ownership check and then does nothing.
						if (action == Constants.CloudOperationType.UPDATE_ORDER_ITEM.getCode()) {
							if (settingsService.getValue("notificationWithDetail") != null && settingsService.getValue("notificationWithDetail").equals("true")) {
								// A table history id of -1 or 0 is treated as no table, so the
								// completion time is shown instead of a table name.
								if (order.getTableHistoryId() != -1 && order.getTableHistoryId() != 0) {

									MealTableHistory mealTable = tableService.getTableHistoryWithHID(order.getTableHistoryId());
									notificationMessage = this.mcontext.getString(R.string.tableName) + mealTable.getTableName();
									pushNotification(Constants.CloudRequestType.KITCHEN_UPDATE_SINGLE.getCode(), this.mcontext.getString(R.string.notification_orderpartialready), notificationMessage);
								} else {
									notificationMessage = this.mcontext.getString(R.string.orderDate) + dateFormatter.format(order.getCompleted());
									pushNotification(Constants.CloudRequestType.KITCHEN_UPDATE_SINGLE.getCode(), this.mcontext.getString(R.string.notification_orderpartialready), notificationMessage);
								}
							} else {
								notificationSoundAndVibrate();
							}
						} else if (action == Constants.CloudOperationType.UPDATE_ORDER_ITEM_ALL.getCode()) {
							if (settingsService.getValue("notificationWithDetail") != null && settingsService.getValue("notificationWithDetail").equals("true")) {
								if (order.getTableHistoryId() != -1 && order.getTableHistoryId() != 0) {

									MealTableHistory mealTable = tableService.getTableHistoryWithHID(order.getTableHistoryId());
									notificationMessage = this.mcontext.getString(R.string.tableName) + mealTable.getTableName();
									pushNotification(Constants.CloudRequestType.KITCHEN_UPDATE_ALL.getCode(), this.mcontext.getString(R.string.notification_orderready), notificationMessage);
								} else {
									notificationMessage = this.mcontext.getString(R.string.orderDate) + dateFormatter.format(order.getCompleted());
									pushNotification(Constants.CloudRequestType.KITCHEN_UPDATE_ALL.getCode(), this.mcontext.getString(R.string.notification_orderready), notificationMessage);
								}
							} else {
								notificationSoundAndVibrate();
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Each effect is gated by its own setting, and then throttled again inside playBeep and
	 * vibrate.
	 */
	public final void notificationSoundAndVibrate() {
		if (settingsService.getValue("notificationWithSound") != null && settingsService.getValue("notificationWithSound").equals("true")) {
			playBeep();
		}
		if (settingsService.getValue("notificationWithVibration") != null && settingsService.getValue("notificationWithVibration").equals("true")) {
			vibrate();
		}
	}

	public final void playBeep() {
		// at most one beep every 5 seconds
		if (AppData.lastSyncDateForPlayBeep.get() == 0) {
			// The first call only arms the timer: the stored 0 becomes now plus 5000 ms, so the
			// test below fails and that call is silent. For calls at 0 s, 3 s and 6 s, the first
			// arms the timer to 5 s and the second is still below it. The third passes, plays, and
			// re-arms to 11 s.
			AppData.lastSyncDateForPlayBeep.set(System.currentTimeMillis() + 5000l);
		}
		// The timestamp is advanced before playing, so even a failed play blocks further beeps for
		// 5 seconds.
		if (AppData.lastSyncDateForPlayBeep.get() < System.currentTimeMillis()) {
			AppData.lastSyncDateForPlayBeep.set(System.currentTimeMillis() + 5000l);

			// Plays the device's default notification sound once on the notification stream at
			// full volume.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// A new player is created for each beep and is not kept in a field; the completion
			// listener below owns its release.
			MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(this.mcontext, notification);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mediaPlayer.prepare();
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = new MediaPlayer();
				}
				mediaPlayer.setVolume(1.0f, 1.0f);
				// Frees the player when playback ends, since nothing else references it after this
				// method returns.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.start();
			} catch (IOException e) {
				// If setting the data source or preparing fails, the player is released and the
				// error recorded; no beep plays for this call.
				mediaPlayer.release();
				String errorMsg = Util.getErrorMsg(e);
				logger.recordException("playBeep ", errorMsg, e);
			}
		}

	}

	/**
	 * Any exception while building or posting is caught and recorded, so callers never see one
	 * from here.
	 */
	public final void pushNotification(int action, String title, String detailInfo) {
		logger.method("pushNotification", "action -> " + action + " title -> " + title + " detailInfo -> " + " " + detailInfo + " ", false);

		try {
			Context context = mcontext;
			// Tapping opens LoginActivity. CLEAR_TOP with SINGLE_TOP reuses an existing instance
			// at the top of the task instead of stacking a new one.
			Intent mIntent = new Intent(context, LoginActivity.class);

			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// The Message extra groups request types: quick-order and kitchen codes map to one
			// value, table-order and requested-payment codes to another. Other codes, such as
			// PAYMENT from a completed table order, get no extra.
			if (action == Constants.CloudRequestType.QUICKORDER_INSERT.getCode() || action == Constants.CloudRequestType.QUICKORDER_UPDATE.getCode()
					|| action == Constants.CloudRequestType.KITCHEN_UPDATE_ALL.getCode() || action == Constants.CloudRequestType.KITCHEN_UPDATE_SINGLE.getCode()) {
				mIntent.putExtra("Message", "Notification_OnlineCashOrder");
			} else if (action == Constants.CloudRequestType.INSERT_TABLE_ORDER.getCode() || action == Constants.CloudRequestType.UPDATE_TABLE_ORDER.getCode()
					|| action == Constants.CloudRequestType.REQUESTEDPAYMENT.getCode()) {
				mIntent.putExtra("Message", "Notification_TableOrder");
			}

			// When the app is already running, the content intent stays null and the posted
			// notification opens nothing when tapped.
			PendingIntent pIntent = null;
			if (!Util.isAppRunning(context)) {
				// FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. Each request
				// type has its own request code, so a later notification does not replace the
				// "Message" extra of an earlier one of another type.
				pIntent = PendingIntent.getActivity(context, action, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			}

			// The same NotificationManager both manages the channel below and posts the
			// notification at the end.
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// From Android 8.0 on, a channel must exist before posting. It is deleted and
			// recreated with high importance, lights and vibration on every post.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.deleteNotificationChannel(channelId);

				NotificationChannel channel = new NotificationChannel(channelId, Util.getNotificationChannelName(context), NotificationManager.IMPORTANCE_HIGH);
				// Configure the notification channel.
				channel.setDescription(Util.getNotificationChannelDescription(context));

				channel.enableLights(true);

				// Sets the notification light color for notifications posted to
				// this
				// channel, if the device supports this feature.
				channel.setLightColor(Color.RED);

				channel.enableVibration(true);

				if ("true".equals(settingsService.getValue("notificationWithSound")) && "true".equals(settingsService.getValue("notificationWithVibration"))) {
					channel.setVibrationPattern(new long[] { 0 });
					channel.enableVibration(true);
				} else if ("true".equals(settingsService.getValue("notificationWithSound"))
						&& "false".equals(settingsService.getValue("notificationWithVibration"))) {
					channel.setVibrationPattern(new long[] { 0 });
					channel.enableVibration(true);
				} else if ("false".equals(settingsService.getValue("notificationWithSound"))
						&& "true".equals(settingsService.getValue("notificationWithVibration"))) {
					channel.setVibrationPattern(new long[] { 0 });
					channel.enableVibration(true);
				} else if ("false".equals(settingsService.getValue("notificationWithSound"))
						&& "false".equals(settingsService.getValue("notificationWithVibration"))) {
					channel.setVibrationPattern(new long[] { 0 });
					channel.enableVibration(true);
				}

				notificationManager.createNotificationChannel(channel);
			}

			// Priority and the builder's sound and vibration apply before Android 8.0; from 8.0
			// on, the channel's settings govern instead.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId).setSmallIcon(ViewUtilsKt.getSmallIconForNotification()).setColor(0x335c87ba)
					.setContentTitle(title).setAutoCancel(true) // if true then notification will be removed once user click.
					.setContentText(detailInfo);
			// The big-text style repeats the message so that a long table name or date is shown in
			// full when the notification is expanded.
			NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
			s.bigText(detailInfo);
			mBuilder.setStyle(s);
			// setWhen stamps the post time shown in the shade, and setChannelId repeats the id
			// given to the builder's constructor.
			mBuilder.setContentIntent(pIntent).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_MAX)
					.setChannelId(channelId);

			// In every matched case the builder's own sound is cleared, and the app plays its own
			// beep and vibration as the settings ask, subject to the 5-second throttle. If either
			// setting is missing or holds text other than "true" or "false", no branch matches:
			// the builder keeps its defaults and neither playBeep nor vibrate is called.
			if ("true".equals(settingsService.getValue("notificationWithSound")) && "true".equals(settingsService.getValue("notificationWithVibration"))) {
				mBuilder.setVibrate(new long[] { 0 });
				mBuilder.setSound(null);
				playBeep();
				vibrate();
			} else if ("true".equals(settingsService.getValue("notificationWithSound"))
					&& "false".equals(settingsService.getValue("notificationWithVibration"))) {
				mBuilder.setVibrate(new long[] { 0 });
				mBuilder.setSound(null);
				playBeep();
			} else if ("false".equals(settingsService.getValue("notificationWithSound"))
					&& "true".equals(settingsService.getValue("notificationWithVibration"))) {
				mBuilder.setVibrate(new long[] { 0 });
				mBuilder.setSound(null);
				vibrate();
			} else if ("false".equals(settingsService.getValue("notificationWithSound"))
					&& "false".equals(settingsService.getValue("notificationWithVibration"))) {
				mBuilder.setVibrate(new long[] { 0 });
				mBuilder.setSound(null);
			}

			// The id is a number from 0 to 999 drawn from a generator seeded with the current
			// time. Posting with an id already on screen replaces that notification instead of
			// adding another.
			int NOTIFICATION_ID = new Random(System.currentTimeMillis()).nextInt(1000);
			notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		} catch (Exception e) {
			// The failure is only logged; the notification is not posted and nothing is retried.
			String errorMsg = Util.getErrorMsg(e);
			logger.recordException("pushNotification ", errorMsg, e);
		}
	}

	/**
	 * Uses the same arm-then-wait throttle as playBeep but its own AppData timestamp, so a beep
	 * and a vibration can both fire on one call.
	 */
	public final void vibrate() {
		// at most one vibration every 5 seconds
		if (AppData.lastSyncDateForVibrate.get() == 0) {
			// As in playBeep, the very first call only arms the timer and does not vibrate.
			AppData.lastSyncDateForVibrate.set(System.currentTimeMillis() + 5000l);
		}
		// Re-arms before vibrating, so calls within the next 5 seconds are dropped.
		if (AppData.lastSyncDateForVibrate.get() < System.currentTimeMillis()) {
			AppData.lastSyncDateForVibrate.set(System.currentTimeMillis() + 5000l);

			// Obtains the vibrator service from the stored context on each call.
			Vibrator v = (Vibrator) this.mcontext.getSystemService(Context.VIBRATOR_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// On Android 8.0 and later this is a 500 ms one-shot at amplitude 10 on the 1 to
				// 255 scale, after any running vibration is cancelled.
				VibrationEffect effect = VibrationEffect.createOneShot(500, 10);
				v.cancel();
				v.vibrate(effect);
			} else {
				// Older versions have no amplitude control and vibrate for 1000 ms.
				v.vibrate(1000);
			}

		}

	}

}
