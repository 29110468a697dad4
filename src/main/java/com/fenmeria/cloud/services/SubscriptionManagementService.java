/*
 * Keeps the local records of store subscriptions (PlayStoreManager rows) and the user licenses
 * that draw on them. Static helpers sort SKUs into admin or waiter plans, map waiter SKUs to seat
 * counts and compute end dates by stepping from the purchase date in whole periods past now.
 * Instance methods read the subscription list through the play store manager service, filter it by
 * type and end date, and insert, update or delete rows in the local database under one shared
 * static lock. License methods set or clear each license's active flag and assigned SKU;
 * startAutoAssignSubscriptionsForWaiter counts active waiter seats, activates that many waiters,
 * deactivates the rest and re-points admin licenses. A per-SKU test-purchase flag is kept in
 * settings under "PLAY_TEST_PURCHASE_" plus the SKU.
 */
package com.fenmeria.cloud.services;

import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Constants.BuPOSSubScriptions;
import com.fenmeria.model.Constants.ReposSubScriptions;
import com.fenmeria.model.Constants.RoleCode;
import com.fenmeria.model.Constants.SubscriptionType;
import com.fenmeria.model.PlayStoreManager;
import com.fenmeria.model.User;
import com.fenmeria.model.UserLicense;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.OrderServiceImpl;
import com.fenmeria.services.PlayStoreManagerServiceImpl;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.SettingsServiceImpl;
import com.fenmeria.services.UserLicenseServiceImp;
import com.fenmeria.services.UserService;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.LoggerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;

public final class SubscriptionManagementService {

	public static final LoggerUtil log = new LoggerUtil(SubscriptionManagementService.class);
	/**
	 * The services are resolved once in the constructor. Settings, order and user services are
	 * cast to their Impl classes at the call sites that need Impl-only methods.
	 */
	public final SettingsService settingsService;
	public final OrderService orderService;
	public final UserService userService;
	public final UserLicenseServiceImp userLicenseService;
	public final PlayStoreManagerServiceImpl playStoreManagerService;

	/**
	 * One lock for the whole class, because it is static. Insert, update and both delete methods
	 * run under it on every instance; the read-only queries do not take it.
	 */
	public static final Object SUBSCRIPTION_WRITE_LOCK = new Object();

	public SubscriptionManagementService() {

		super();
		log.flow("SubscriptionManagementService", "create");
		// requireNonNull makes construction throw NullPointerException if the application
		// component is not built yet, so create this service only after the application has set it
		// up.
		this.settingsService = ((DaggerAppComponent) Objects.requireNonNull(AppData.mainApplication.component)).getSettingsService();
		this.orderService = ((DaggerAppComponent) Objects.requireNonNull(AppData.mainApplication.component)).getOrderService();
		this.userService = ((DaggerAppComponent) Objects.requireNonNull(AppData.mainApplication.component)).getUserService();
		this.userLicenseService = ((DaggerAppComponent) Objects.requireNonNull(AppData.mainApplication.component)).getUserLicenseService();
		this.playStoreManagerService = ((DaggerAppComponent) Objects.requireNonNull(AppData.mainApplication.component)).getPlayStoreManagerService();
	}

	/**
	 * Starts at the purchase instant and adds whole periods until the date is no longer before
	 * now, so the result is the end of the period that contains now. Example: bought 10 Jan on a
	 * monthly SKU, now 25 Mar: 10 Feb, 10 Mar, 10 Apr, and 10 Apr is returned. A purchase date at
	 * or after now is returned unchanged. The loop runs once per elapsed period.
	 */
	public static long calculatePurchaseEndDate(long purchasedDate, boolean isTest, String sku) {

		Calendar endDate = Calendar.getInstance();
		Calendar currentDate = Calendar.getInstance();
		endDate.setTime(new Date(purchasedDate));

		while (endDate.compareTo(currentDate) < 0) {

			// Only these four yearly descriptions step by 12 months; every other SKU, including
			// null, steps monthly.
			if (Objects.equals(sku, ReposSubScriptions.YEARLY.getDescription()) || Objects.equals(sku, BuPOSSubScriptions.YEARLY.getDescription())
					|| Objects.equals(sku, ReposSubScriptions.WAITER_1_YEARLY.getDescription())
					|| Objects.equals(sku, ReposSubScriptions.WAITER_2_YEARLY.getDescription())
					|| Objects.equals(sku, ReposSubScriptions.WAITER_3_YEARLY.getDescription())
					|| Objects.equals(sku, ReposSubScriptions.WAITER_5_YEARLY.getDescription())) {

				// Test purchases use 30-minute (yearly) or 5-minute (monthly) periods, so a test
				// purchase from a day ago steps 48 or 288 times.
				if (isTest) {
					endDate.add(Calendar.MINUTE, 30);// for 1 yearly testing purpose only
				} else {
					endDate.add(Calendar.MONTH, 12);// for 1 yearly
				}
			} else {
				// monthly
				if (isTest) {
					endDate.add(Calendar.MINUTE, 5);// for 1 month testing purpose only
				} else {
					endDate.add(Calendar.MONTH, 1); // for 1 month
				}

			}

		}

		return endDate.getTimeInMillis();

	}

	/**
	 * Adds the seat count of each waiter SKU in the list: 1, 2, 3 or 500 by tier, and 0 for any
	 * other SKU. Example: one WAITER_2 row and one WAITER_5_YEARLY row give 2 + 500 = 502. When
	 * waiter is not the WAITER code, 0 is returned without reading the list. Otherwise the list
	 * must be non-null.
	 */
	public static Integer calculateSubscribeUserCount(ArrayList<PlayStoreManager> pList, int waiter) {
		int waiterSubscribeuserCount = 0;
		if (waiter == SubscriptionType.WAITER.getCode()) {
			for (PlayStoreManager playStoreManager : pList) {

				int premierSubUserCount = 0;
				String sku = playStoreManager.getSubscriptionSku();

				if (isWaiterSubscriptionForUsers(1, sku)) {
					premierSubUserCount = 1;
				} else if (isWaiterSubscriptionForUsers(2, sku)) {
					premierSubUserCount = 2;
				}

				else if (isWaiterSubscriptionForUsers(3, sku)) {
					premierSubUserCount = 3;
				} else if (isWaiterSubscriptionForUsers(500, sku)) {
					premierSubUserCount = 500;
				}

				waiterSubscribeuserCount = waiterSubscribeuserCount + premierSubUserCount;
			}
		}
		return waiterSubscribeuserCount;
	}

	/**
	 * Matches the monthly and yearly admin plans of both product lines with Objects.equals, so a
	 * null sku does not throw; waiter SKUs are not included.
	 */
	public static boolean isAdminSubscription(String sku) {

		return Objects.equals(sku, ReposSubScriptions.MONTHLY.getDescription())
				|| Objects.equals(sku, ReposSubScriptions.YEARLY.getDescription())
				|| Objects.equals(sku, BuPOSSubScriptions.MONTHLY.getDescription())
				|| Objects.equals(sku, BuPOSSubScriptions.YEARLY.getDescription());

	}

	/**
	 * Active means the end date is strictly after currentDate; a null row or a null end date
	 * counts as inactive. Callers pass one Calendar for a whole loop, so every row is judged
	 * against the same instant.
	 */
	public static boolean isPurchaseEndDateActive(PlayStoreManager playStoreManager, Calendar currentDate) {
		return playStoreManager != null && playStoreManager.getPurchaseEndDate() != null && playStoreManager.getPurchaseEndDate().getTime() > currentDate.getTimeInMillis();
	}

	/**
	 * Type codes other than ADMIN and WAITER give false, so every filter built on this method
	 * returns nothing for them.
	 */
	public static boolean isSubscriptionForType(int type, String sku) {

		if (type == SubscriptionType.ADMIN.getCode()) {
			return isAdminSubscription(sku);
		} else if (type == SubscriptionType.WAITER.getCode()) {
			return isWaiterSubscription(sku);
		}
		return false;

	}

	/**
	 * A null, empty or whitespace-only SKU counts as not assigned. The license itself must be
	 * non-null.
	 */
	public static boolean isSubscriptionSkuAssigned(UserLicense userLicense) {

		return userLicense.getSubscriptionManagerSku() != null && !userLicense.getSubscriptionManagerSku().trim().isEmpty();
	}

	/**
	 * True for the eight waiter SKUs, which are the monthly and yearly forms of four seat tiers.
	 */
	public static boolean isWaiterSubscription(String sku) {

		return Objects.equals(sku, ReposSubScriptions.WAITER_1.getDescription()) || Objects.equals(sku, ReposSubScriptions.WAITER_2.getDescription())
				|| Objects.equals(sku, ReposSubScriptions.WAITER_3.getDescription()) || Objects.equals(sku, ReposSubScriptions.WAITER_5.getDescription()) ||


				Objects.equals(sku, ReposSubScriptions.WAITER_1_YEARLY.getDescription()) || Objects.equals(sku, ReposSubScriptions.WAITER_2_YEARLY.getDescription())
				|| Objects.equals(sku, ReposSubScriptions.WAITER_3_YEARLY.getDescription()) || Objects.equals(sku, ReposSubScriptions.WAITER_5_YEARLY.getDescription());

	}

	/**
	 * Only tier keys 1, 2, 3 and 500 match anything; key 500 matches the WAITER_5 descriptions,
	 * and any other count returns false.
	 */
	public static boolean isWaiterSubscriptionForUsers(int userCount, String sku) {

		boolean isWaiterSubscription = false;

		if (userCount == 1) {
			isWaiterSubscription = Objects.equals(sku, ReposSubScriptions.WAITER_1.getDescription()) || Objects.equals(sku, ReposSubScriptions.WAITER_1_YEARLY.getDescription());
		} else if (userCount == 2) {
			isWaiterSubscription = Objects.equals(sku, ReposSubScriptions.WAITER_2.getDescription()) || Objects.equals(sku, ReposSubScriptions.WAITER_2_YEARLY.getDescription());
		} else if (userCount == 3) {
			isWaiterSubscription = Objects.equals(sku, ReposSubScriptions.WAITER_3.getDescription()) || Objects.equals(sku, ReposSubScriptions.WAITER_3_YEARLY.getDescription());
		} else if (userCount == 500) {
			isWaiterSubscription = Objects.equals(sku, ReposSubScriptions.WAITER_5.getDescription()) || Objects.equals(sku, ReposSubScriptions.WAITER_5_YEARLY.getDescription());
		}

		return isWaiterSubscription;

	}

	/**
	 * Deletes from the local database every row whose SKU is of the given type, whatever its end
	 * date.
	 */
	public final void deletAllSubscription(int type) {

		synchronized (SUBSCRIPTION_WRITE_LOCK) {

			log.method("deletAllSubscription", "Type : " + type, Boolean.FALSE);
			// The list is read inside the lock, so no insert or update from this class can
			// interleave between the read and the deletes.
			ArrayList<PlayStoreManager> list = this.playStoreManagerService.getPlayStoreManagerList();
			HashSet<String> skuSet = new HashSet<>();

			for (PlayStoreManager playStoreManager : list) {

				String subScriptionSku = playStoreManager.getSubscriptionSku();

				if (isSubscriptionForType(type, subScriptionSku)) {
					// Deletion is by SKU, so the set makes sure each SKU is deleted once even when
					// several rows share it.
					if (skuSet.add(subScriptionSku)) {
						log.method("deletAllSubscription", "Sku : " + subScriptionSku + "startDate : " + playStoreManager.getPurchasedDate() + " EnDate : "
								+ playStoreManager.getPurchaseEndDate(), Boolean.FALSE);
						this.playStoreManagerService.delete(subScriptionSku, Constants.DataOperationAction.LOCALDB.getAction());
					}
				}
			}
		}
	}

	/**
	 * Deletes rows whose end date plus a grace period lies before now. Grace is 90000 ms (90 s)
	 * for test or 129600000 ms (36 h) otherwise for admin, and 300000 ms (5 min) for test or
	 * 604800000 ms (7 days) otherwise for waiter. Example: a non-test waiter row ending 1 Mar
	 * 10:00 goes only after 8 Mar 10:00. Rows with a null end date are kept.
	 */
	public final void deleteOutofDateSubscription(int type) {

		synchronized (SUBSCRIPTION_WRITE_LOCK) {

			log.method("deletOutofDateSubscription", "Type : " + type, Boolean.FALSE);
			ArrayList<PlayStoreManager> list = this.playStoreManagerService.getPlayStoreManagerList();
			Calendar currentDate = Calendar.getInstance();
			HashSet<String> skuSet = new HashSet<>();
			long clearSubscriptionTime;

			for (PlayStoreManager playStoreManager : list) {

				String sku = playStoreManager.getSubscriptionSku();
				// The test flag is read from settings for every row, before the type is checked.
				boolean isPlayTestPurchase = isPlayTestPurchase(sku);

				if (type == SubscriptionType.ADMIN.getCode()) {
					// The grace period is chosen per row, since each SKU can carry its own test
					// flag.
					clearSubscriptionTime = isPlayTestPurchase ? 90000L : 129600000L;

					if (isAdminSubscription(sku) && playStoreManager.getPurchaseEndDate() != null
							&& playStoreManager.getPurchaseEndDate().getTime() + clearSubscriptionTime < currentDate.getTimeInMillis()) {
						if (skuSet.add(sku)) {
							log.method("deletOutofDateSubscription", "Sku : " + sku + "startDate : " + playStoreManager.getPurchasedDate() + " EnDate : "
									+ playStoreManager.getPurchaseEndDate(), Boolean.FALSE);
							this.playStoreManagerService.delete(sku, Constants.DataOperationAction.LOCALDB.getAction());
						}
					}
				} else if (type == SubscriptionType.WAITER.getCode()) {
					clearSubscriptionTime = isPlayTestPurchase ? 300000L : 604800000L;

					if (isWaiterSubscription(sku) && playStoreManager.getPurchaseEndDate() != null
							&& playStoreManager.getPurchaseEndDate().getTime() + clearSubscriptionTime < currentDate.getTimeInMillis()) {
						if (skuSet.add(sku)) {
							log.method("deletOutofDateSubscription", "Sku : " + sku + "startDate : " + playStoreManager.getPurchasedDate() + " EnDate : "
									+ playStoreManager.getPurchaseEndDate(), Boolean.FALSE);
							this.playStoreManagerService.delete(sku, Constants.DataOperationAction.LOCALDB.getAction());
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the stored row for sku only if its stored SKU is an admin or waiter plan and its end
	 * date is after now; otherwise null, including when no row exists.
	 */
	public final PlayStoreManager getActiveSubscriptionBySku(String sku) {

		PlayStoreManager playStoreManager = this.playStoreManagerService.getPlayStoreManager(sku);
		// check is date is active
		if (playStoreManager != null) {
			String sub = playStoreManager.getSubscriptionSku();
			boolean isActive = isAdminSubscription(sub) || isWaiterSubscription(sub);
			if (isActive) {
				Calendar currentDate = Calendar.getInstance();
				boolean isEndDateActive = isPurchaseEndDateActive(playStoreManager, currentDate);
				return isEndDateActive ? playStoreManager : null;
			}
		}

		return null;

	}

	/**
	 * Rows of the given type whose end date is after now, in list order. An empty list is returned
	 * when nothing qualifies, never null.
	 */
	public final ArrayList<PlayStoreManager> getActiveSubscriptions(int type) {

		ArrayList<PlayStoreManager> list = this.playStoreManagerService.getPlayStoreManagerList();
		ArrayList<PlayStoreManager> activeList = new ArrayList<>();

		if (list.size() > 0) {

			Calendar currentDate = Calendar.getInstance();

			for (PlayStoreManager playStoreManager : list) {
				if (isSubscriptionForType(type, playStoreManager.getSubscriptionSku()))
					if (isPurchaseEndDateActive(playStoreManager, currentDate))
						activeList.add(playStoreManager);
			}
		}

		log.method("getActiveSubscription", String.valueOf(activeList), Boolean.FALSE);

		return activeList;
	}

	/**
	 * Of the active rows of the type, keeps the one with the earliest end date. Because before()
	 * is strict, a tie keeps the row met first. Returns null when none is active.
	 */
	public final PlayStoreManager getFirstActiveSubscription(int type) {

		ArrayList<PlayStoreManager> list = this.playStoreManagerService.getPlayStoreManagerList();
		PlayStoreManager playStoreManagerEndDate = null;

		if (list.size() > 0) {

			Calendar currentDate = Calendar.getInstance();

			for (PlayStoreManager playStoreManager : list) {
				// The end date is non-null here because isPurchaseEndDateActive has already passed
				// for this row.
				if (isSubscriptionForType(type, playStoreManager.getSubscriptionSku()))
					if (isPurchaseEndDateActive(playStoreManager, currentDate))
						if (playStoreManagerEndDate == null || playStoreManager.getPurchaseEndDate().before(playStoreManagerEndDate.getPurchaseEndDate()))
							playStoreManagerEndDate = playStoreManager;
			}
		}

		log.method("getFirstActiveSubscription", String.valueOf(playStoreManagerEndDate), Boolean.FALSE);

		return playStoreManagerEndDate;
	}

	/**
	 * With no stored row for sku, the test flag is saved and a new row is inserted; otherwise the
	 * call becomes an update with isRenew true. Java monitors are reentrant, so updateSubscription
	 * can take the same lock again from here.
	 */
	public final void insertSubscription(String sku, long purchaseDate, String gpa, int type, boolean isTest) {

		synchronized (SUBSCRIPTION_WRITE_LOCK) {

			log.method("insertSubscription", "Sku : " + sku + " gpa : " + gpa, Boolean.FALSE);

			PlayStoreManager pManager = this.playStoreManagerService.getPlayStoreManager(sku);
			if (pManager == null) {

				// keep is play subscription test
				if (sku != null && !sku.trim().isEmpty()) {
					((SettingsServiceImpl) this.settingsService).insertOrUpdate("PLAY_TEST_PURCHASE_" + sku, String.valueOf(isTest));
				}

				PlayStoreManager newPlayStoreManager = new PlayStoreManager();
				newPlayStoreManager.setId(-1L);
				newPlayStoreManager.setMasterMail(AppData.masterMail);
				newPlayStoreManager.setSubscriptionSku(sku);
				newPlayStoreManager.setPurchasedDate(new Date(purchaseDate));
				newPlayStoreManager.setPurchaseUpdateDate(new Date());
				// The end date is computed at insert time, so a purchase made months ago lands on
				// the end of the current period rather than the first one.
				newPlayStoreManager.setPurchaseEndDate(new Date(calculatePurchaseEndDate(purchaseDate, isTest, sku)));
				newPlayStoreManager.setSubscriptionType(type);
				newPlayStoreManager.setGbaNumber(gpa);
				// An empty purchased email is what isSubscriptionNeedUpdate treats as up to date
				// on that count.
				newPlayStoreManager.setPurchasedEmail("");

				this.playStoreManagerService.insert(newPlayStoreManager, Constants.DataOperationAction.LOCALDB.getAction());
			} else {
				// isRenew is passed as true, so an existing row whose end date is missing or
				// passed gets a recalculated end date.
				this.updateSubscription(sku, purchaseDate, gpa, type, true, isTest);
			}
		}
	}

	/**
	 * Same filter as getActiveSubscriptions, but it stops at the first active row of the type.
	 */
	public final boolean isActiveSubscriptionExist(int type) {

		ArrayList<PlayStoreManager> list = this.playStoreManagerService.getPlayStoreManagerList();
		boolean isActiveSubscription = false;

		if (list.size() > 0) {

			Calendar currentDate = Calendar.getInstance();

			for (PlayStoreManager playStoreManager : list) {
				if (isSubscriptionForType(type, playStoreManager.getSubscriptionSku())) {
					if (isPurchaseEndDateActive(playStoreManager, currentDate)) {
						isActiveSubscription = true;
						break;
					}
				}
			}
		}

		log.method("isActiveSubscriptionExist", String.valueOf(isActiveSubscription), Boolean.FALSE);
		return isActiveSubscription;
	}

	/**
	 * Reads the flag written by insertSubscription and updateSubscription. Boolean.parseBoolean
	 * gives false for a missing (null) value and true only for "true" in any case.
	 */
	public final boolean isPlayTestPurchase(String sku) {

		if (sku != null && !sku.trim().isEmpty()) {
			String isTestStr = ((SettingsServiceImpl) this.settingsService).getValue("PLAY_TEST_PURCHASE_" + sku);
			return Boolean.parseBoolean(isTestStr);
		} else {
			return false;
		}

	}

	/**
	 * Uses the same rules as getActiveSubscriptionBySku: a stored row whose SKU is an admin or
	 * waiter plan and whose end date is after now.
	 */
	public final boolean isSubscriptionActive(String sku) {

		return getActiveSubscriptionBySku(sku) != null;
	}

	/**
	 * Only checks that a row exists for sku; its type and end date are not looked at.
	 */
	public final boolean isSubscriptionExist(String sku) {

		PlayStoreManager playStoreManager = this.playStoreManagerService.getPlayStoreManager(sku);
		log.method("isSubscriptionExist", "Sku : " + sku + " exizt : " + String.valueOf(playStoreManager != null), Boolean.FALSE);

		return playStoreManager != null;
	}

	/**
	 * Mirrors the conditions updateSubscription reacts to. True when a row exists and any of these
	 * hold: its purchased email is not empty; isRenew is set and the end date is missing or
	 * passed; the stored gba number differs; or the test flag differs. Returns false when no row
	 * exists.
	 */
	public final boolean isSubscriptionNeedUpdate(String sku, String gbaNumber, boolean isRenew, boolean isTest) {

		PlayStoreManager pManager = this.playStoreManagerService.getPlayStoreManager(sku);

		if (pManager != null) {
			boolean isNeedUpdate = !"".equals(pManager.getPurchasedEmail());

			Calendar time = Calendar.getInstance();
			time.setTime(new Date());
			/** when comparing expiry time precision goes to millisecond need to set 0 */
			time.set(Calendar.MILLISECOND, 0);

			if (isRenew) {
				if (pManager.getPurchaseEndDate() == null || time.getTime().compareTo(pManager.getPurchaseEndDate()) > 0)
					isNeedUpdate = true;
			}
			if (!Objects.equals(gbaNumber, pManager.getGbaNumber())) {
				isNeedUpdate = true;
			}
			// did test purchase status changed ?
			if (isTest != isPlayTestPurchase(sku)) {
				isNeedUpdate = true;
			}
			return isNeedUpdate;
		} else {
			return false;
		}

	}

	/**
	 * Returns true when no user is logged in, when the user is not a waiter, or when waiter
	 * licensing is off. Otherwise the waiter needs an active license and some active waiter
	 * subscription; which SKU the license holds is not checked.
	 */
	public final boolean isWaiterTableOrderAllowed() {

		// no logged user or the user is not a waiter
		if (AppData.user == null || AppData.user.getRoleCode() != RoleCode.WAITER.getDescription()) {
			// other role users can place order.
			return true;

		} else {

			// waiter can place order

			if (!((OrderServiceImpl) this.orderService).isWaiterLicenceEnable()) {
				return true;
			}

			// Logged user
			long id = AppData.user.getId();

			UserLicense userLicense = this.userLicenseService.getUserLicenseByUserId(id);

			return userLicense != null && userLicense.getLicenseActive() == 1 && isActiveSubscriptionExist(SubscriptionType.WAITER.getCode());
		}

	}

	/**
	 * For ADMIN, changes admin and cash-register licenses; for WAITER, waiter licenses. Inactive
	 * ones are activated and given masterSku, and active ones holding another SKU get masterSku. A
	 * license already active on masterSku is not written. A blank masterSku only logs.
	 */
	public final void setSubscribeAllUser(int type, String masterSku) {

		if (masterSku != null && !masterSku.trim().isEmpty()) {
			ArrayList<UserLicense> userLicenses = this.userLicenseService.getUserLicenseList();
			for (UserLicense userLicense : userLicenses) {
				if (type == SubscriptionType.ADMIN.getCode()) {
					if (userLicense.getUserRoleCode() == RoleCode.ADMIN.getDescription() || userLicense.getUserRoleCode() == RoleCode.CASH_REGISTER.getDescription()) {

						if (userLicense.getLicenseActive() != 1) {
							userLicense.setLicenseActive(1);
							userLicense.setSubscriptionManagerSku(masterSku);
							this.userLicenseService.update(userLicense, Constants.DataOperationAction.LOCALDB.getAction());

						} else if (!Objects.equals(userLicense.getSubscriptionManagerSku(), masterSku)) {
							userLicense.setSubscriptionManagerSku(masterSku);
							this.userLicenseService.update(userLicense, Constants.DataOperationAction.LOCALDB.getAction());
						}
					}
				} else if (type == SubscriptionType.WAITER.getCode()) {
					if (userLicense.getUserRoleCode() == RoleCode.WAITER.getDescription()) {

						if (userLicense.getLicenseActive() != 1) {
							userLicense.setLicenseActive(1);
							userLicense.setSubscriptionManagerSku(masterSku);
							this.userLicenseService.update(userLicense, Constants.DataOperationAction.LOCALDB.getAction());
						} else if (!Objects.equals(userLicense.getSubscriptionManagerSku(), masterSku)) {
							userLicense.setSubscriptionManagerSku(masterSku);
							this.userLicenseService.update(userLicense, Constants.DataOperationAction.LOCALDB.getAction());
						}
					}
				}
			}

		} else {
			log.method("setSubscribeAllUser", "Empty sku ignored for type : " + type, Boolean.FALSE);
		}
	}

	/**
	 * Same activation and SKU rules as setSubscribeAllUser, for one user; nothing happens when
	 * that user has no license. The SKU is stored even if blank.
	 */
	public final void setSubscribeUser(long userId, String mastersku) {

		UserLicense userLicense = this.userLicenseService.getUserLicenseByUserId(userId);

		if (userLicense != null) {

			// set first license active
			if (userLicense.getLicenseActive() != 1) {
				userLicense.setLicenseActive(1);
				userLicense.setSubscriptionManagerSku(mastersku);
				this.userLicenseService.update(userLicense, Constants.DataOperationAction.LOCALDB.getAction());
			} else if (!Objects.equals(userLicense.getSubscriptionManagerSku(), mastersku)) {
				// set sku to different Subscription
				userLicense.setSubscriptionManagerSku(mastersku);
				this.userLicenseService.update(userLicense, Constants.DataOperationAction.LOCALDB.getAction());
			}
		}
	}

	/**
	 * Counts the seats of all active waiter subscriptions and picks that many waiters whose
	 * license is already active; every other waiter becomes the non-picked list. Each picked
	 * waiter is attached to the first active subscription with room. Non-picked waiters are
	 * deactivated, and finally admin licenses are re-pointed to the earliest-ending admin
	 * subscription.
	 */
	public final void startAutoAssignSubscriptionsForWaiter() {

		// Getting Active subscription
		ArrayList<PlayStoreManager> activeList = this.getActiveSubscriptions(SubscriptionType.WAITER.getCode());
		int subscriptionUsercount = calculateSubscribeUserCount(activeList, SubscriptionType.WAITER.getCode());
		ArrayList<User> waiterList = new ArrayList<>();
		ArrayList<User> nonWaiterList = new ArrayList<>();
		ArrayList<User> allWaiters = ((UserServiceImpl) this.userService).getUserList(RoleCode.WAITER.getDescription());
		// Reversed, so seats go first to waiters at the end of the list from getUserList; which
		// waiters keep a seat depends on that order.
		Collections.reverse(allWaiters);

		// pick waiters with an active license, up to the subscribed user count
		for (User user : allWaiters) {
			UserLicense userLicence = this.userLicenseService.getUserLicenseByUserId(user.getId());
			// Only waiters whose license is already active can take a seat here. Example: 3 seats
			// and 5 waiters with 4 active licenses pick the first 3 active waiters in reversed
			// order.
			if (userLicence != null && userLicence.getLicenseActive() == 1 && subscriptionUsercount > 0) {
				waiterList.add(user);
				--subscriptionUsercount;
			}
		}

		// waiters that were not picked above
		for (User waiter : allWaiters) {
			boolean isExist = false;

			for (User wUser : waiterList) {
				if (wUser.getId() == waiter.getId()) {
					isExist = true;
					break;
				}
			}

			if (!isExist) {
				nonWaiterList.add(waiter);
			}
		}

		// The counters run across all users and all rows of a tier, so the 1-, 2- and 3-seat tiers
		// stop taking users after 1, 2 and 3 in total.
		int one = 0;
		int two = 0;
		int three = 0;

		/** Assign user to subscription */
		for (User user : waiterList) {

			// Rows are tried in activeList order. The first one with room takes the user, and
			// break moves on to the next user. If no row has room, the user's license is left as
			// it is.
			for (PlayStoreManager playStoreManager : activeList) {


				if (isWaiterSubscriptionForUsers(1, playStoreManager.getSubscriptionSku())) {
					if (one < 1) {

						// The license is read again; a missing license skips to the next
						// subscription without counting the user.
						UserLicense userLicence = this.userLicenseService.getUserLicenseByUserId(user.getId());

						// user licence is alive
						if (userLicence != null && userLicence.getLicenseActive() == 1) {
							setSubscribeUser(userLicence.getUserId(), playStoreManager.getSubscriptionSku());
						} else if (userLicence != null && userLicence.getLicenseActive() == 0) {
							setSubscribeUser(userLicence.getUserId(), playStoreManager.getSubscriptionSku());
						} else {
							// try the next subscription
							continue;
						}
						++one;
						break;// go for next user
					}
				}

				if (isWaiterSubscriptionForUsers(2, playStoreManager.getSubscriptionSku())) {
					if (two < 2) {

						UserLicense userLicence = this.userLicenseService.getUserLicenseByUserId(user.getId());
						if (userLicence != null && userLicence.getLicenseActive() == 1) {
							setSubscribeUser(userLicence.getUserId(), playStoreManager.getSubscriptionSku());
						} else if (userLicence != null && userLicence.getLicenseActive() == 0) {
							setSubscribeUser(userLicence.getUserId(), playStoreManager.getSubscriptionSku());
						} else {
							// try the next subscription
							continue;
						}

						++two;
						break;// go for next user
					}
				}
				if (isWaiterSubscriptionForUsers(3, playStoreManager.getSubscriptionSku())) {
					if (three < 3) {
						UserLicense userLicence = this.userLicenseService.getUserLicenseByUserId(user.getId());
						if (userLicence != null && userLicence.getLicenseActive() == 1) {
							setSubscribeUser(userLicence.getUserId(), playStoreManager.getSubscriptionSku());
						} else if (userLicence != null && userLicence.getLicenseActive() == 0) {
							setSubscribeUser(userLicence.getUserId(), playStoreManager.getSubscriptionSku());
						} else {
							// try the next subscription
							continue;
						}
						++three;
						break;// go for next user
					}
				}

				// The 500 tier has no counter, so it takes every user who reaches it with a
				// license flagged 1 or 0.
				if (isWaiterSubscriptionForUsers(500, playStoreManager.getSubscriptionSku())) {
					UserLicense userLicence = this.userLicenseService.getUserLicenseByUserId(user.getId());
					if (userLicence != null && userLicence.getLicenseActive() == 1) {
						setSubscribeUser(userLicence.getUserId(), playStoreManager.getSubscriptionSku());
						break;// go for next user
					} else if (userLicence != null && userLicence.getLicenseActive() == 0) {
						setSubscribeUser(userLicence.getUserId(), playStoreManager.getSubscriptionSku());
						break;// go for next user
					}
				}

			}
		}

		// Non-picked waiters are deactivated and lose their SKU; a license is written only if it
		// was active or had a SKU.
		for (User user : nonWaiterList) {
			UserLicense userLicence = this.userLicenseService.getUserLicenseByUserId(user.getId());

			if (userLicence != null && (userLicence.getLicenseActive() == 1 || isSubscriptionSkuAssigned(userLicence))) {
				userLicence.setLicenseActive(0);
				userLicence.setSubscriptionManagerSku("");
				this.userLicenseService.update(userLicence, Constants.DataOperationAction.LOCALDB.getAction());
			}
		}

		// Admin licenses go to the admin subscription that ends first. With none active, admin
		// licenses are left unchanged; the value passed on is that row's SKU.
		PlayStoreManager p_end_date = getFirstActiveSubscription(SubscriptionType.ADMIN.getCode());

		if (p_end_date != null) {

			String masterMail = p_end_date.getSubscriptionSku();
			setSubscribeAllUser(SubscriptionType.ADMIN.getCode(), masterMail);
		}

	}

	/**
	 * For WAITER, every waiter license that is active or holds a SKU is deactivated and cleared.
	 * For ADMIN, active admin and cash-register licenses are deactivated only when the order count
	 * is above ORDERSIZELIMITPLAYSTORE; otherwise they stay active and only lose their SKU.
	 * Inactive ones just lose any SKU.
	 */
	public final void unsetSubscribeAllUser(int type) {

		ArrayList<UserLicense> userLicenses = this.userLicenseService.getUserLicenseList();

		for (UserLicense userLicense : userLicenses) {

			if (type == SubscriptionType.ADMIN.getCode()) {

				if (userLicense.getUserRoleCode() == RoleCode.ADMIN.getDescription() || userLicense.getUserRoleCode() == RoleCode.CASH_REGISTER.getDescription()) {

					if (userLicense.getLicenseActive() == 1) {

						// The order count is read again for each active admin license in the loop.
						if (((SettingsServiceImpl) this.settingsService).getOrderCount() > Constants.ORDERSIZELIMITPLAYSTORE) {
							userLicense.setLicenseActive(0);
							userLicense.setSubscriptionManagerSku("");
							this.userLicenseService.update(userLicense, Constants.DataOperationAction.LOCALDB.getAction());
						} else {
							if (isSubscriptionSkuAssigned(userLicense)) {
								userLicense.setSubscriptionManagerSku("");
								this.userLicenseService.update(userLicense, Constants.DataOperationAction.LOCALDB.getAction());
							}
						}
					} else {

						if (isSubscriptionSkuAssigned(userLicense)) {
							userLicense.setSubscriptionManagerSku("");
							this.userLicenseService.update(userLicense, Constants.DataOperationAction.LOCALDB.getAction());
						}
					}
				}
			} else if (type == SubscriptionType.WAITER.getCode()) {
				if (userLicense.getUserRoleCode() == RoleCode.WAITER.getDescription() && (userLicense.getLicenseActive() == 1 || isSubscriptionSkuAssigned(userLicense))) {
					userLicense.setLicenseActive(0);
					userLicense.setSubscriptionManagerSku("");
					this.userLicenseService.update(userLicense, Constants.DataOperationAction.LOCALDB.getAction());
				}
			}
		}
	}

	/**
	 * Rebuilds the stored row for sku from the arguments and the old values, then writes it back.
	 * Nothing happens when no row exists.
	 */
	public final void updateSubscription(String sku, long purchaseDate, String gpa, int type, boolean isRenew, boolean isTest) {

		synchronized (SUBSCRIPTION_WRITE_LOCK) {

			log.method("updateSubscription", "Sku : " + sku + " gpa : " + gpa, Boolean.FALSE);

			PlayStoreManager pManager = this.playStoreManagerService.getPlayStoreManager(sku);
			PlayStoreManager newPlayStoreManager = new PlayStoreManager();

			if (pManager != null) {

				// did test purchase status changed ?

				boolean isTestStatusChanged = (isTest != isPlayTestPurchase(sku));

				// keep is play subscription test
				if (sku != null && !sku.trim().isEmpty()) {
					((SettingsServiceImpl) this.settingsService).insertOrUpdate("PLAY_TEST_PURCHASE_" + sku, String.valueOf(isTest));
				}

				// Either branch leaves the new purchased email as an empty string, including when
				// the stored one is null.
				if (!"".equals(pManager.getPurchasedEmail())) {
					newPlayStoreManager.setPurchasedEmail("");
				} else {
					newPlayStoreManager.setPurchasedEmail(pManager.getPurchasedEmail());
				}

				Calendar time = Calendar.getInstance();
				time.setTime(new Date());
				/** when comparing expiry time precision goes to millisecond need to set 0 */
				time.set(Calendar.MILLISECOND, 0);

				// End date rules: without renew and with no test change, the old dates are kept.
				// With a test change, or a missing or passed end date, the dates are recalculated.
				// Otherwise the old dates are kept. Example with renew: end 5 Apr and now 1 Apr
				// keeps 5 Apr; now 6 Apr steps from purchaseDate past now.
				if (!isRenew && !isTestStatusChanged) {
					// subscription is active no need to update the end date
					newPlayStoreManager.setPurchaseEndDate(pManager.getPurchaseEndDate());
					newPlayStoreManager.setPurchaseUpdateDate(pManager.getPurchaseUpdateDate());

				} else if (isTestStatusChanged || pManager.getPurchaseEndDate() == null || time.getTime().compareTo(pManager.getPurchaseEndDate()) > 0) {

					// The update date moves only when the end date is recalculated.
					newPlayStoreManager.setPurchaseUpdateDate(new Date());
					// subscription is expire need to set expire date
					newPlayStoreManager.setPurchaseEndDate(new Date(calculatePurchaseEndDate(purchaseDate, isTest, sku)));
				} else {
					newPlayStoreManager.setPurchaseEndDate(pManager.getPurchaseEndDate());
					newPlayStoreManager.setPurchaseUpdateDate(pManager.getPurchaseUpdateDate());
				}

				// Both branches store a value equal to gpa.
				if (!Objects.equals(gpa, pManager.getGbaNumber())) {
					newPlayStoreManager.setGbaNumber(gpa);
				} else {
					newPlayStoreManager.setGbaNumber(pManager.getGbaNumber());
				}

				// Id and master mail come from the stored row, so the update targets the same
				// record. Purchase date and type come from the arguments.
				newPlayStoreManager.setId(pManager.getId());
				newPlayStoreManager.setMasterMail(pManager.getMasterMail());
				newPlayStoreManager.setSubscriptionSku(sku);
				newPlayStoreManager.setPurchasedDate(new Date(purchaseDate));
				newPlayStoreManager.setSubscriptionType(type);

				this.playStoreManagerService.update(newPlayStoreManager, Constants.DataOperationAction.LOCALDB.getAction());
			}
		}
	}

	/**
	 * Starts buying the subscription product in the store. The store's billing is a stand-in here
	 * (it answers unpaid), so no purchase flow opens and nothing is bought; the subscription stays
	 * as it is.
	 */
	public final void getPurchaseFlow(String productId) {
		log.method("getPurchaseFlow", "Sku : " + productId + " (billing not available)", Boolean.FALSE);
	}
}
