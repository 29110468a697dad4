/*
 * Reads and writes restaurant orders in the app's SQLite database. It covers the ORDERS row, its
 * items with their options and products, payments, edit history, and the lending, record and
 * courier rows tied to an order. update rewrites one order inside a single transaction: it updates
 * the header row, deletes the child rows, reinserts them from the in-memory order, queues a cloud
 * UPDATE for locally originated writes, and stamps the caller's PROCESS_STATUS token as completed.
 * Money is written in hundredths; getOrderList (for payments) and the lending readers (for DEBT)
 * divide by 100 on read, while getOrder returns what is stored. Order and order-item numbers come
 * from counters in the settings store, seeded from the live and archive tables, and child row IDs
 * come from checkIfExistsAndGenerateNewID, which probes upward from the current time in
 * milliseconds.
 */
package com.fenmeria.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.cloud.repositories.CloudDataOperationRepository;
import com.fenmeria.model.AppData;
import com.fenmeria.model.CloudOperation;
import com.fenmeria.model.Constants;
import com.fenmeria.model.CourierOrder;
import com.fenmeria.model.LendingOrder;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.RecordOrder;
import com.fenmeria.services.CloudOperationService;
import com.fenmeria.services.CloudOperationServiceImpl;
import com.fenmeria.services.MealService;
import com.fenmeria.services.OrderServiceImpl;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.SettingsServiceImpl;
import com.fenmeria.services.StockHistoryServiceImpl;
import com.fenmeria.services.UserService;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every method takes its connection from AppData.dbHelper. The synchronized methods lock on this
 * instance, so they exclude each other only among callers that share the same DAO object.
 */
public final class OrderDaoImpl implements OrderDao {
	/**
	 * Two loggers are used: log takes ordinary error and info lines, while logger's
	 * recordException records the date parse failures in getOrder and getOrderList.
	 */
	public static final Logger log = LoggerFactory.getLogger(OrderDaoImpl.class);
	public static final LoggerUtil logger = new LoggerUtil(OrderDaoImpl.class);

	/**
	 * Returns the highest order number in one table, raised to at least hidden. A hidden of 0
	 * selects MAX(ID) from the live ORDERS table; any other value selects MAX(ORDER_ID) from
	 * ARCHIVE_ORDERS. getNewOrderId calls it with -1 and with 0 and keeps the larger result. For
	 * example, an archive maximum of 120 and a live maximum of 95 give 120, so the next order
	 * number becomes 121.
	 */
	public static long getMaxOrderId(long hidden) {
		SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
		long ret = 0;
		String selectQuery;
		if (hidden == 0)
			selectQuery = "SELECT MAX(ID) FROM ORDERS";
		else
			selectQuery = "SELECT MAX(ORDER_ID) FROM ARCHIVE_ORDERS";
		// An aggregate MAX without GROUP BY yields exactly one row, so moveToNext succeeds even on
		// an empty table. That row's value is then NULL, and whatever getLong returns for it is
		// raised to hidden by the Math.max below.
		try (Cursor cursor = db.rawQuery(selectQuery, null)) {
			if (cursor.moveToNext()) {
				ret = cursor.getLong(0);
			}
		} catch (Throwable e) {
			log.error("db error. getMaxOrderId: " + Util.getErrorMsg(e));
			throw e;
		}
		return Math.max(ret, hidden);
	}

	/**
	 * Does the same for order items, raising the result to at least hidden. A hidden of 0 reads
	 * MAX(ID) of ORDER_ITEM; any other value reads MAX(ORDER_ID) of ARCHIVE_ORDER_ITEM.
	 * getNewOrderItemId calls it with -1 and with 0 and keeps the larger value.
	 */
	public static long getMaxOrderMealId(long hidden) {
		SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
		long ret = 0;
		String selectQuery;
		if (hidden == 0)
			selectQuery = "SELECT MAX(ID) FROM ORDER_ITEM";
		else
			selectQuery = "SELECT MAX(ORDER_ID) FROM ARCHIVE_ORDER_ITEM";
		try (Cursor cursor = db.rawQuery(selectQuery, null)) {
			if (cursor.moveToNext()) {
				ret = cursor.getLong(0);
			}
		} catch (Throwable e) {
			log.error("db error. getMaxOrderId: " + Util.getErrorMsg(e));
			throw e;
		}
		return Math.max(ret, hidden);
	}

	/**
	 * The collaborators are public fields that this class never assigns. update casts userService
	 * and cloudOperationService to their Impl classes, and both counters cast settingsService the
	 * same way. Each field must therefore hold that Impl type before those calls run; otherwise a
	 * ClassCastException or NullPointerException is thrown.
	 */
	public UserService userService;
	public CloudOperationService cloudOperationService;
	public SettingsService settingsService;
	public MealService mealService;
	public StockHistoryServiceImpl stockHistoryService;

	/**
	 * Rewrites an existing order and all its child rows in one transaction. The ORDERS row is
	 * updated in place. Items, options, products and edit history are deleted and reinserted from
	 * the in-memory order, and payments are replaced when a list is given. Nothing commits unless
	 * every step succeeds, including cloud queueing and the PROCESS_STATUS mark. Any Throwable is
	 * logged and rethrown after the transaction ends without success, which rolls every change
	 * back.
	 */
	@Override
	public final void update(Order order, String token) {
		SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		// Dates are written as local-time text in this pattern. getOrder and getOrderList parse
		// with the same pattern and the default time zone, so the writer and the readers must
		// change together.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getDefault());
		// The transaction is opened before the try, so the finally block always ends it, whichever
		// path the body takes.
		db.beginTransaction();

		try {

			contentValues.put("USER_HISTORY_ID", order.getUserHistoryId());
			contentValues.put("IP_ADDRESS", order.getLocalIPAddress());
			contentValues.put("USER_NOTE", order.getOrderNote());
			// An in-memory state of -1 is stored as 1; any other state is stored unchanged.
			contentValues.put("ORDER_STATE", order.getOrderState() == -1 ? 1 : order.getOrderState());
			// Amounts are stored as whole hundredths. 19.99 × 100 can come out in double
			// arithmetic as 1998.9999…, and rounding stores 1999 where a cast would truncate to
			// 1998.
			contentValues.put("TOTAL_AMOUNT", Math.round((order.getTotalAmount() * 100)));

			// A missing discount is stored as zeros and an empty reference, not as NULLs. The
			// readers build a discount whenever DISCOUNT_REFERENCE is non-null, so such an order
			// reads back with a zero discount whose reference is empty.
			if (order.getDiscount() == null) {
				contentValues.put("DISCOUNT_PERCENTAGE", 0);
				contentValues.put("DISCOUNT_AMOUNT", 0);
				contentValues.put("DISCOUNT_REFERENCE", "");
			} else {
				contentValues.put("DISCOUNT_PERCENTAGE", order.getDiscount().getPercentage());
				contentValues.put("DISCOUNT_AMOUNT", Math.round((order.getDiscount().getAmount() * 100)));
				contentValues.put("DISCOUNT_REFERENCE", order.getDiscount().getReference());
			}

			/*
			 * TAX
			 */
			if (order.getTax() != null) {
				contentValues.put("TAX_PERCENTAGE", order.getTax().getPercentage());
				contentValues.put("TAX_AMOUNT", Math.round((order.getTax().getAmount() * 100)));
				contentValues.put("TAX_NAME", order.getTax().getTaxName());
			} else {
				// A missing tax is stored as NULL columns. The readers treat a NULL or blank
				// TAX_NAME as no tax, so the order reads back with a null tax.
				contentValues.putNull("TAX_PERCENTAGE");
				contentValues.putNull("TAX_AMOUNT");
				contentValues.putNull("TAX_NAME");
			}
			contentValues.put("ORDER_TYPE", order.getOrderType());
			// Each date is formatted only when it is set; a null date becomes a NULL column.
			contentValues.put("COMPLETED", order.getCompleted() == null ? null : sdf.format(order.getCompleted()));
			contentValues.put("CREATED", order.getCreated() == null ? null : sdf.format(order.getCreated()));
			contentValues.put("TABLE_HISTORY_ID", order.getTableHistoryId());
			contentValues.put("PERSON_COUNT", order.getPersonCount());

			contentValues.put("PROFIT", order.getProfit());
			contentValues.put("DELIVERY_TIME", order.getDeliveryTime() == null ? null : sdf.format(order.getDeliveryTime()));

			// If the order's ID has no ORDERS row, nothing changes here. The returned row count is
			// not checked, and the child rows below are still written.
			db.update("ORDERS", contentValues, "ID='" + order.getId() + "'", null);
			// All child rows of the order are removed before any are reinserted. An option,
			// product or payment that keeps its old ID therefore cannot collide with this order's
			// previous rows. Edit history is cleared here as well, so only the action branches
			// below write it back.
			db.execSQL("DELETE FROM ORDER_ITEM WHERE ORDER_ID = " + order.getId());
			db.execSQL("DELETE FROM ORDER_ITEM_OPTION WHERE ORDER_ID = " + order.getId());
			db.execSQL("DELETE FROM ORDER_ITEM_PRODUCT WHERE ORDER_ID = " + order.getId());
			db.execSQL("DELETE FROM ORDER_EDIT_HISTORY WHERE ORDER_ID = " + order.getId());

			for (Order.OrderItem orderItem : order.getOrderItemList()) {
				// Each order item always gets a fresh ID, starting at the current time in
				// milliseconds and climbing past occupied IDs. Each row is inserted before the
				// next probe, and the probe reads through the same helper on the same thread, so
				// it sees rows inserted earlier in this transaction. Two items created within one
				// millisecond t therefore get t and t+1.
				long id = checkIfExistsAndGenerateNewID(System.currentTimeMillis(), "ORDER_ITEM");
				// contentValues is reused for every row, so it is cleared first; otherwise columns
				// from the previous row, or from the ORDERS row, would leak into this insert.
				contentValues.clear();
				contentValues.put("ID", id);
				contentValues.put("ORDER_ID", order.getId());

				contentValues.put("ITEM_ID", orderItem.getItemId());
				contentValues.put("QUANTITY", orderItem.getQuantity());
				contentValues.put("ORDER_COMPLETED", orderItem.getCompleted() == null ? null : sdf.format(orderItem.getCompleted()));
				contentValues.put("PRINTABLE", orderItem.getPrintable());
				contentValues.put("PRODUCT_ORIGIN", orderItem.getProductOrigin());
				contentValues.put("IKRAM", orderItem.getIkram());
				contentValues.put("ZAYI", orderItem.getZayi());
				contentValues.put("POSITION", orderItem.getPosition());
				contentValues.put("PROFIT", orderItem.getProfit());
				contentValues.put("PAID_QUANTITY", orderItem.getPaidQuantity());
				contentValues.put("READY_QUANTITY", orderItem.getReadyQuantity());
				contentValues.put("TYPE", orderItem.getType());
				contentValues.put("ITEM_HISTORY_ID", orderItem.getItemHistoryId());
				// insertOrThrow turns a constraint failure into an exception, which rolls back the
				// whole update instead of silently skipping the row.
				db.insertOrThrow("ORDER_ITEM", null, contentValues);

				for (Order.OrderItem.OrderItemOption orderItemOption : orderItem.getOrderItemOptionList()) {
					long orderItemOptionId;
					// An option whose ID is -1 gets a generated ID; any other ID is written back
					// as it is.
					if (orderItemOption.getId() == -1) {
						orderItemOptionId = checkIfExistsAndGenerateNewID(System.currentTimeMillis(), "ORDER_ITEM_OPTION");
					} else orderItemOptionId = orderItemOption.getId();

					contentValues.clear();
					contentValues.put("ID", orderItemOptionId);
					contentValues.put("ORDER_ID", order.getId());
					// Options and products point at the item's newly generated ID, not at any ID
					// the item had before, so the links match the rows just inserted.
					contentValues.put("ORDER_ITEM_ID", id);
					contentValues.put("PROP_NAME", orderItemOption.getPropName());
					contentValues.put("PROP_QUANTITIY", orderItemOption.getPropQuantity());
					contentValues.put("PROP_PRICEABLE", orderItemOption.getPriceable());
					contentValues.put("PROP_PRICE", orderItemOption.getPropPrice());
					contentValues.put("POSITION", orderItemOption.getPosition());
					contentValues.put("TYPE", orderItemOption.getPropType());
					contentValues.put("PROP_ITEM_ID", orderItemOption.getPropItemId());
					contentValues.put("PROP_ITEM_NAME", orderItemOption.getPropItemName());
					db.insertOrThrow("ORDER_ITEM_OPTION", null, contentValues);

				}
				for (Order.OrderItem.OrderItemProduct orderItemProduct : orderItem.getOrderItemProductList()) {

					long orderItemProductId;
					// Products follow the same rule as options: an ID of -1 means generate one,
					// any other ID is kept.
					if (orderItemProduct.getId() == -1) {
						orderItemProductId = checkIfExistsAndGenerateNewID(System.currentTimeMillis(), "ORDER_ITEM_PRODUCT");
					} else orderItemProductId = orderItemProduct.getId();

					contentValues.clear();
					contentValues.put("ID", orderItemProductId);
					contentValues.put("ORDER_ID", order.getId());
					contentValues.put("ORDER_ITEM_ID", id);
					contentValues.put("MEAL_ID", orderItemProduct.getMealId());
					contentValues.put("POSITION", orderItemProduct.getPosition());
					contentValues.put("TYPE", orderItemProduct.getPropType());
					contentValues.put("PROP_ITEM_ID", orderItemProduct.getPropItemId());
					contentValues.put("EXTRA_PRICE", orderItemProduct.getExtraPrice());
					contentValues.put("MEAL_HISTORY_ID", orderItemProduct.getMealHistoryId());

					contentValues.put("PROP_ITEM_NAME", orderItemProduct.getPropItemName());
					db.insertOrThrow("ORDER_ITEM_PRODUCT", null, contentValues);
				}
			}

			// A null payment list leaves the stored payments untouched. An empty list deletes them
			// all and inserts none.
			if (order.getPaymentList() != null) {

				db.execSQL("DELETE FROM ORDER_PAYMENT WHERE ORDER_ID = " + order.getId());

				for (Order.Payment payment : order.getPaymentList()) {
					long id;
					if (payment.getId() == -1) {
						id = checkIfExistsAndGenerateNewID(System.currentTimeMillis(), "ORDER_PAYMENT");
					} else id = payment.getId();

					contentValues.clear();
					contentValues.put("ID", id);
					contentValues.put("ORDER_ID", order.getId());
					contentValues.put("PAYMENT_TYPE", payment.getPaymentTypeCode());
					// getOrderList divides PAYMENT_AMOUNT by 100 on read, so the amount is stored in
					// hundredths, as the order's total, discount and tax are.
					contentValues.put("PAYMENT_AMOUNT", Math.round(payment.getAmount() * 100));

					// USER_NAME comes from the user history the order references. When that lookup
					// returns null, the signed-in user's highest user history is used instead.
					// That fallback record must exist; otherwise the chained getUserName call
					// throws and the transaction rolls back.
					if (((UserServiceImpl) userService).getUserHistoryWithHID(order.getUserHistoryId()) != null) {
						contentValues.put("USER_NAME", ((UserServiceImpl) userService).getUserHistoryWithHID(order.getUserHistoryId()).getUserName());
					} else {
						contentValues.put("USER_NAME",
								((UserServiceImpl) userService).getUserHistoryWithHID(((UserServiceImpl) userService).getMaxUserHistroyId(AppData.user.getId())).getUserName());
					}

					log.info("Order Payment Add -> id: " + order.getId());
					db.insertOrThrow("ORDER_PAYMENT", null, contentValues);
				}
			}

			// order.getAction() must be non-null here. Only UPDATE, LINKED and MERGE write edit
			// history. For any other action the order ends with no edit-history rows, because all
			// of them were deleted above.
			if (order.getAction().getCode() == Constants.Action.UPDATE.getCode()) {

				if (order.getEditHistoryList() != null) {
					for (Order.EditHistory editHistory : order.getEditHistoryList()) {
						long id;
						if (editHistory.getId() == -1) {
							id = checkIfExistsAndGenerateNewID(System.currentTimeMillis(), "ORDER_EDIT_HISTORY");
						} else id = editHistory.getId();

						// Under UPDATE, each entry's ID is first deleted from the whole table, not
						// only from this order. An ID still held by another order's history row is
						// therefore taken over rather than failing the insert.
						db.execSQL("DELETE FROM ORDER_EDIT_HISTORY WHERE ID = " + id);
						contentValues.clear();
						contentValues.put("ID", id);
						contentValues.put("ORDER_ID", order.getId());
						contentValues.put("USER_HISTORY_ID", editHistory.getUserHistoryId());
						contentValues.put("ACTION_ID", editHistory.getActionId());
						contentValues.put("DETAIL", editHistory.getDetailCode());
						contentValues.put("COMPLETED", editHistory.getCompleted() == null ? null : sdf.format(editHistory.getCompleted()));
						db.insertOrThrow("ORDER_EDIT_HISTORY", null, contentValues);
					}
				}
			} else if (order.getAction().getCode() == Constants.Action.LINKED.getCode()) {
				// LINKED and MERGE insert the same columns without that per-ID delete. If the ID
				// already exists in any history row, insertOrThrow throws and the whole update
				// rolls back.
				if (order.getEditHistoryList() != null) {
					for (Order.EditHistory editHistory : order.getEditHistoryList()) {
						long id;
						if (editHistory.getId() == -1) {
							id = checkIfExistsAndGenerateNewID(System.currentTimeMillis(), "ORDER_EDIT_HISTORY");
						} else id = editHistory.getId();

						contentValues.clear();
						contentValues.put("ID", id);
						contentValues.put("ORDER_ID", order.getId());
						contentValues.put("USER_HISTORY_ID", editHistory.getUserHistoryId());
						contentValues.put("ACTION_ID", editHistory.getActionId());
						contentValues.put("DETAIL", editHistory.getDetailCode());
						contentValues.put("COMPLETED", editHistory.getCompleted() == null ? null : sdf.format(editHistory.getCompleted()));
						db.insertOrThrow("ORDER_EDIT_HISTORY", null, contentValues);
					}
				}
			} else if (order.getAction().getCode() == Constants.Action.MERGE.getCode()) {
				if (order.getEditHistoryList() != null) {
					for (Order.EditHistory editHistory : order.getEditHistoryList()) {
						long id;
						if (editHistory.getId() == -1) {
							id = checkIfExistsAndGenerateNewID(System.currentTimeMillis(), "ORDER_EDIT_HISTORY");
						} else id = editHistory.getId();
						contentValues.clear();
						contentValues.put("ID", id);
						contentValues.put("ORDER_ID", order.getId());
						contentValues.put("USER_HISTORY_ID", editHistory.getUserHistoryId());
						contentValues.put("ACTION_ID", editHistory.getActionId());
						contentValues.put("DETAIL", editHistory.getDetailCode());
						contentValues.put("COMPLETED", editHistory.getCompleted() == null ? null : sdf.format(editHistory.getCompleted()));
						db.insertOrThrow("ORDER_EDIT_HISTORY", null, contentValues);
					}
				}
			}

			// token must not be null. For LOCALDB-originated writes, a WAITING cloud UPDATE
			// operation is queued. getOrder runs on the same connection inside this transaction,
			// so it reads the values just written, with the order's items, payments and history.
			if (token.equals(Constants.DataOperationAction.LOCALDB.getAction())) {
				// A new repository is created on each call. The ID returned by the cloud operation
				// insert links the stored order snapshot to its queue entry.
				CloudDataOperationRepository cloudDataOperationRepository = new CloudDataOperationRepository();

				// The operation starts with ID -1 and gets its real ID from insert. Its date and
				// its timestamp both come from the current clock.
				CloudOperation operation = new CloudOperation(-1,
						Constants.TableName.ORDER.getDescription(),
						order.getId(),
						Constants.CloudOperationType.UPDATE.getCode(),
						Constants.CloudOperationState.WAITING.getCode(),
						new Date(System.currentTimeMillis()),
						System.currentTimeMillis());
				long operationID = ((CloudOperationServiceImpl) cloudOperationService).insert(operation);
				cloudDataOperationRepository.insertUpdateOrder(getOrder(order.getId()), operationID);
			}

			// The caller's PROCESS_STATUS row is stamped with the local completion time as the
			// last step, so the mark commits only together with the rest of the rewrite. A token
			// that has no row updates nothing.
			db.execSQL("UPDATE PROCESS_STATUS SET COMPLETED = datetime('now','localtime') WHERE TOKEN=?", new Object[]{token});
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			log.error("db error. update: " + Util.getErrorMsg(e));
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Hands out the next order number from the ORDER_ID setting and saves it back before returning
	 * it. Without a saved value, the counter is seeded from the larger of the archive and live
	 * maxima.
	 */
	public final synchronized long getNewOrderId() {
		long ret = 0;
		try {
			// The saved counter is parsed as an int here; getNewOrderItemId parses its counter as
			// a long.
			String lastOrderId = ((SettingsServiceImpl) settingsService).getValue("ORDER_ID");
			if (lastOrderId == null) {
				ret = getMaxOrderId(-1);
				long hret = getMaxOrderId(0);
				if (hret > ret)
					ret = hret;
			} else ret = Integer.parseInt(lastOrderId);

			// The condition compares a fixed name with the WAITER flavor's description. When that
			// comparison holds and the counter is still below 1000000, the counter jumps past one
			// million: 41 becomes 1000042. Otherwise it just increments, so 41 becomes 42.
			if ("buposPlay".equals(Constants.FlavorType.WAITER.getDescription()) && ret < 1000000) {
				ret = ret + 1000001;
			} else {
				ret++;
			}

			((SettingsServiceImpl) settingsService).insertOrUpdate("ORDER_ID", String.valueOf(ret));

		} catch (Throwable e) {
			// Failures are logged and rethrown, so no unpersisted or unset ID is returned.
			log.error("db error. getNewOrderId: " + Util.getErrorMsg(e));
			throw e;
		}
		return ret;
	}

	/**
	 * Uses the same counter scheme for order items, keyed by the ORDER_ITEM_ID setting and seeded
	 * through getMaxOrderMealId. Failures here are only logged, so the caller receives ret as it
	 * stood: 0 when reading or seeding failed, or the incremented value when only the save failed.
	 */
	public final synchronized long getNewOrderItemId() {
		long ret = 0;
		try {
			String lastOrderId = ((SettingsServiceImpl) settingsService).getValue("ORDER_ITEM_ID");
			if (lastOrderId == null) {
				ret = getMaxOrderMealId(-1);
				long hret = getMaxOrderMealId(0);
				if (hret > ret)
					ret = hret;
			} else ret = Long.parseLong(lastOrderId);

			if ("buposPlay".equals(Constants.FlavorType.WAITER.getDescription()) && ret < 1000000) {
				ret = ret + 1000001;
			} else {
				ret++;
			}

			((SettingsServiceImpl) settingsService).insertOrUpdate("ORDER_ITEM_ID", String.valueOf(ret));

		} catch (Throwable e) {
			log.error("db error. getNewOrderId: " + Util.getErrorMsg(e));
		}
		return ret;
	}

	/**
	 * Loads one order by ID, or returns null when no ORDERS row matches. It reads through the same
	 * helper that update uses, and update calls it inside its open transaction.
	 */
	@Override
	public final Order getOrder(long orderId) {
		SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
		Order order = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, " +
					"DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID ,PERSON_COUNT ,PROFIT , DELIVERY_TIME ," +
					"TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME FROM ORDERS WHERE ID=?", new String[]{String.valueOf(orderId)});

			// values of nullable columns keep the last read value
			int discountPercentage = 0;
			double discountAmount = 0;
			double taxPercentage = 0;
			double taxAmount = 0;

			// Each matching row replaces order, so if several rows matched, the last one would
			// win.
			while (cursor.moveToNext()) {

				final long userHistoryId = cursor.getLong(cursor.getColumnIndex("USER_HISTORY_ID"));
				final String created = cursor.getString(cursor.getColumnIndex("CREATED"));
				final String completed = cursor.getString(cursor.getColumnIndex("COMPLETED"));
				final String ipAddress = cursor.getString(cursor.getColumnIndex("IP_ADDRESS"));
				final String orderNote = cursor.getString(cursor.getColumnIndex("USER_NOTE"));
				final int orderState = cursor.getInt(cursor.getColumnIndex("ORDER_STATE"));
				final long totalAmount = cursor.getLong(cursor.getColumnIndex("TOTAL_AMOUNT"));
				if (!cursor.isNull(cursor.getColumnIndex("DISCOUNT_PERCENTAGE"))) {
					discountPercentage = cursor.getInt(cursor.getColumnIndex("DISCOUNT_PERCENTAGE"));
				}
				if (!cursor.isNull(cursor.getColumnIndex("DISCOUNT_AMOUNT"))) {
					discountAmount = cursor.getDouble(cursor.getColumnIndex("DISCOUNT_AMOUNT"));
				}
				final String discountReference = cursor.getString(cursor.getColumnIndex("DISCOUNT_REFERENCE"));
				final long tableHistoryId = cursor.getLong(cursor.getColumnIndex("TABLE_HISTORY_ID"));
				final int orderType = cursor.getInt(cursor.getColumnIndex("ORDER_TYPE"));
				final int personCount = cursor.getInt(cursor.getColumnIndex("PERSON_COUNT"));
				final double profit = cursor.getDouble(cursor.getColumnIndex("PROFIT"));
				final String deliveryTime = cursor.getString(cursor.getColumnIndex("DELIVERY_TIME"));

				if (!cursor.isNull(cursor.getColumnIndex("TAX_PERCENTAGE"))) {
					taxPercentage = cursor.getDouble(cursor.getColumnIndex("TAX_PERCENTAGE"));
				}

				if (!cursor.isNull(cursor.getColumnIndex("TAX_AMOUNT"))) {
					taxAmount = cursor.getDouble(cursor.getColumnIndex("TAX_AMOUNT"));
				}

				final String taxName = cursor.getString(cursor.getColumnIndex("TAX_NAME"));

				// CREATED is parsed with no null check, so every row needs a creation date in the
				// writer's pattern. A NULL value makes parse throw, and the outer catch logs and
				// rethrows it. A ParseException is recorded and rethrown as a RuntimeException;
				// getOrderList instead skips such a row.
				try {
					order = new OrderBuilder().id(orderId)
							.userHistoryId(userHistoryId)
							.created(sdf.parse(created))
							.completed(completed == null ? null : sdf.parse(completed))
							.localIPAddress(ipAddress)
							.orderNote(orderNote)
							.orderState(orderState)
							.totalAmount(totalAmount)
							.orderType(orderType)
							.personCount(personCount)
							.tableHistoryId(tableHistoryId)
							.profit(profit)
							.deliveryTime(deliveryTime == null ? null : sdf.parse(deliveryTime))
							.discount(discountReference == null ? null : new Order.DiscountBuilder().amount(discountAmount)
									.percentage(discountPercentage)
									.reference(discountReference)
									.build())
							.tax(taxName == null || taxName.trim().isEmpty() ? null : new Order.TaxBuilder().amount(taxAmount)
									.percentage(taxPercentage)
									.taxName(taxName)
									.build())
							.build();
				} catch (ParseException e) {
					logger.recordException("getOrderList", Util.getErrorMsg(e), e);
					throw new RuntimeException(e);
				}
			}
			// The order carries its items, payments and edit history wherever it is sent (the
			// cloud copy, a printer, a courier); payments as stored, in hundredths, like its total.
			if (order != null) {
				// Items and edit history are loaded through a new OrderServiceImpl, while payments
				// come from getStoredPaymentList on this same connection.
				OrderServiceImpl orderReader = new OrderServiceImpl();
				order.setOrderItemList(orderReader.getOrderItemListByOrderId(orderId));
				order.setPaymentList(getStoredPaymentList(db, orderId));
				order.setEditHistoryList(orderReader.getOrderEditHistoryList(order));
			}
		} catch (Exception e) {
			log.error("db error. getOrder: " + Util.getErrorMsg(e));
			throw e;
		} finally {
			if (cursor != null) cursor.close();
		}
		return order;
	}

	/** The order's payments with their amounts as stored (hundredths). */
	private static ArrayList<Order.Payment> getStoredPaymentList(SQLiteDatabase db, long orderId) {
		// Columns are read by position, so indices 0 to 3 must follow the SELECT list order.
		// Amounts are not divided by 100. An order with no payments yields an empty list, never
		// null.
		ArrayList<Order.Payment> paymentList = new ArrayList<>();
		try (Cursor cursor = db.rawQuery("SELECT ID, PAYMENT_TYPE, PAYMENT_AMOUNT, USER_NAME FROM ORDER_PAYMENT WHERE ORDER_ID=?",
				new String[]{String.valueOf(orderId)})) {
			while (cursor.moveToNext()) {
				paymentList.add(new Order.PaymentBuilder().id(cursor.getLong(0))
						.orderId(orderId)
						.paymentTypeCode(cursor.getLong(1))
						.amount(cursor.getDouble(2))
						.userName(cursor.getString(3))
						.build());
			}
		}
		return paymentList;
	}

	/**
	 * Loads every ORDERS row with its payments, but not its items or edit history. Payment amounts
	 * are divided by 100 here, so a stored 1999 becomes 19.99. TOTAL_AMOUNT, DISCOUNT_AMOUNT and
	 * TAX_AMOUNT stay in hundredths.
	 */
	@Override
	public final ArrayList<Order> getOrderList() {

		SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
		ArrayList<Order> orderArrayList = new ArrayList<>();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, " +
					"ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, " +
					"ORDER_TYPE, TABLE_HISTORY_ID ,PERSON_COUNT ,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME FROM ORDERS", null);

			// values of nullable columns keep the last read value
			int discountPercentage = 0;
			double discountAmount = 0;
			double taxPercentage = 0;
			double taxAmount = 0;

			while (cursor.moveToNext()) {

				// Each order gets a new payment list, so payments never mix between orders.
				ArrayList<Order.Payment> paymentList = new ArrayList<>();
				long orderId = cursor.getLong(cursor.getColumnIndex("ID"));
				long userHistoryId = cursor.getLong(cursor.getColumnIndex("USER_HISTORY_ID"));
				String created = cursor.getString(cursor.getColumnIndex("CREATED"));
				String completed = cursor.getString(cursor.getColumnIndex("COMPLETED"));
				String ipAddress = cursor.getString(cursor.getColumnIndex("IP_ADDRESS"));
				String orderNote = cursor.getString(cursor.getColumnIndex("USER_NOTE"));
				int orderState = cursor.getInt(cursor.getColumnIndex("ORDER_STATE"));
				long totalAmount = cursor.getLong(cursor.getColumnIndex("TOTAL_AMOUNT"));

				if (!cursor.isNull(cursor.getColumnIndex("DISCOUNT_PERCENTAGE"))) {
					discountPercentage = cursor.getInt(cursor.getColumnIndex("DISCOUNT_PERCENTAGE"));
				}

				if (!cursor.isNull(cursor.getColumnIndex("DISCOUNT_AMOUNT"))) {
					discountAmount = cursor.getDouble(cursor.getColumnIndex("DISCOUNT_AMOUNT"));
				}

				String discountReference = cursor.getString(cursor.getColumnIndex("DISCOUNT_REFERENCE"));

				long tableHistoryId = cursor.getLong(cursor.getColumnIndex("TABLE_HISTORY_ID"));
				int orderType = cursor.getInt(cursor.getColumnIndex("ORDER_TYPE"));
				int personCount = cursor.getInt(cursor.getColumnIndex("PERSON_COUNT"));
				double profit = cursor.getDouble(cursor.getColumnIndex("PROFIT"));

				String deliveryTime = cursor.getString(cursor.getColumnIndex("DELIVERY_TIME"));

				if (!cursor.isNull(cursor.getColumnIndex("TAX_PERCENTAGE"))) {
					taxPercentage = cursor.getDouble(cursor.getColumnIndex("TAX_PERCENTAGE"));
				}

				if (!cursor.isNull(cursor.getColumnIndex("TAX_AMOUNT"))) {
					taxAmount = cursor.getDouble(cursor.getColumnIndex("TAX_AMOUNT"));
				}

				String taxName = cursor.getString(cursor.getColumnIndex("TAX_NAME"));

				try {

					Cursor paymentCursor = null;

					try {
						// One payment query runs per order. A failure here is logged and rethrown,
						// which aborts the whole listing.
						String paymentCursorQuery = "SELECT* FROM ORDER_PAYMENT WHERE ORDER_ID='" + orderId + "'";
						paymentCursor = db.rawQuery(paymentCursorQuery, null);
						while (paymentCursor.moveToNext()) {
							long id = paymentCursor.getLong(paymentCursor.getColumnIndex("ID"));
							long orderIdInPayment = paymentCursor.getLong(paymentCursor.getColumnIndex("ORDER_ID"));
							long typeOfPayment = paymentCursor.getLong(paymentCursor.getColumnIndex("PAYMENT_TYPE"));
							double amount = paymentCursor.getDouble(paymentCursor.getColumnIndex("PAYMENT_AMOUNT"));
							// Payments built here carry no user name, unlike those from
							// getStoredPaymentList.
							paymentList.add(new Order.PaymentBuilder().paymentTypeCode(typeOfPayment)
									.id(id)
									.amount((amount) / 100)
									.orderId(orderIdInPayment)
									.build());
						}
					} catch (Throwable e) {
						log.error("db error. getOrderList: " + Util.getErrorMsg(e));
						throw e;
					} finally {
						if (paymentCursor != null) {
							paymentCursor.close();
						}
					}

					orderArrayList.add(new OrderBuilder().id(orderId)
							.userHistoryId(userHistoryId)
							.created(sdf.parse(created))
							.completed(completed == null ? null : sdf.parse(completed))
							.localIPAddress(ipAddress)
							.orderNote(orderNote)
							.orderState(orderState)
							.totalAmount(totalAmount)
							.orderType(orderType)
							.personCount(personCount)
							.tableHistoryId(tableHistoryId)
							.profit(profit)
							.deliveryTime(deliveryTime == null ? null : sdf.parse(deliveryTime))
							.discount(discountReference == null ? null : new Order.DiscountBuilder().amount(discountAmount)
									.percentage(discountPercentage)
									.reference(discountReference)
									.build())
							.tax(taxName == null || taxName.trim().isEmpty() ? null : new Order.TaxBuilder().amount(taxAmount)
									.percentage(taxPercentage)
									.taxName(taxName)
									.build())
							.paymentList(paymentList)
							.build());
				} catch (ParseException e) {
					// A row whose dates cannot be parsed is recorded and left out of the result,
					// and the loop continues with the next order.
					logger.recordException("getOrderList", Util.getErrorMsg(e), e);
				}
			}
		} catch (Throwable e) {
			log.error("db error. getOrderList: " + Util.getErrorMsg(e));
			throw e;
		} finally {
			if (cursor != null) cursor.close();
		}
		return orderArrayList;
	}

	/**
	 * Returns every option of every item in the order. Each option keeps its ORDER_ITEM_ID, which
	 * is the only key linking it back to its item.
	 */
	public final ArrayList<Order.OrderItem.OrderItemOption> getOrderItemOptionListByOrderId(long orderId) {
		SQLiteDatabase database = AppData.dbHelper.getWritableDatabase();
		ArrayList<Order.OrderItem.OrderItemOption> orderItemOptionList = new ArrayList<>();
		try (Cursor cursor = database
				                     .rawQuery("SELECT ID, ORDER_ID, ORDER_ITEM_ID, PROP_NAME, PROP_QUANTITIY, PROP_PRICEABLE, PROP_PRICE, POSITION , TYPE  , PROP_ITEM_ID,PROP_ITEM_NAME FROM " +
								                          "ORDER_ITEM_OPTION  WHERE ORDER_ID ='" + orderId + "'", null)) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("ID"));
				long order_item_id = cursor.getLong(cursor.getColumnIndex("ORDER_ITEM_ID"));
				String prop_name = cursor.getString(cursor.getColumnIndex("PROP_NAME"));
				int prop_quantity = cursor.getInt(cursor.getColumnIndex("PROP_QUANTITIY"));
				int prop_priceable = cursor.getInt(cursor.getColumnIndex("PROP_PRICEABLE"));
				double prop_price = cursor.getDouble(cursor.getColumnIndex("PROP_PRICE"));
				int position = cursor.getInt(cursor.getColumnIndex("POSITION"));
				int type = cursor.getInt(cursor.getColumnIndex("TYPE"));

				long prop_item_id = cursor.getLong(cursor.getColumnIndex("PROP_ITEM_ID"));
				String prop_item_name = cursor.getString(cursor.getColumnIndex("PROP_ITEM_NAME"));

				orderItemOptionList.add(new Order.OrderItem.OrderItemOptionBuilder().id(id)
						.orderId(orderId)
						.orderItemId(order_item_id)
						.propName(prop_name)
						.propQuantity(prop_quantity)
						.priceable(prop_priceable)
						.propPrice(prop_price)
						.position(position)
						.propType(type)
						.propItemId(prop_item_id)
						.propItemName(prop_item_name)
						.build());
			}
		} catch (Throwable e) {
			log.error("db error. getOrderItemOptionListByOrderId(long orderId): " + Util.getErrorMsg(e));
			throw e;
		}
		return orderItemOptionList;
	}

	/**
	 * Returns every product of every item in the order, reading the same columns that update
	 * writes. Each product keeps its ORDER_ITEM_ID, which links it to its item.
	 */
	public final ArrayList<Order.OrderItem.OrderItemProduct> getOrderItemProductListByOrderId(long orderId) {
		SQLiteDatabase database = AppData.dbHelper.getWritableDatabase();
		ArrayList<Order.OrderItem.OrderItemProduct> orderItemProductList = new ArrayList<>();
		try (Cursor cursor = database
				                     .rawQuery("SELECT ID, ORDER_ID, ORDER_ITEM_ID, MEAL_ID, POSITION ,TYPE ,PROP_ITEM_ID,PROP_ITEM_NAME,EXTRA_PRICE,MEAL_HISTORY_ID FROM ORDER_ITEM_PRODUCT " +
								                          "WHERE ORDER_ID='" + orderId + "'", null)) {

			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("ID"));
				long order_item_id = cursor.getLong(cursor.getColumnIndex("ORDER_ITEM_ID"));
				long meal_id = cursor.getLong(cursor.getColumnIndex("MEAL_ID"));
				int position = cursor.getInt(cursor.getColumnIndex("POSITION"));
				int type = cursor.getInt(cursor.getColumnIndex("TYPE"));
				long prop_item_id = cursor.getLong(cursor.getColumnIndex("PROP_ITEM_ID"));
				int extra_price = cursor.getInt(cursor.getColumnIndex("EXTRA_PRICE"));
				long meal_history_id = cursor.getLong(cursor.getColumnIndex("MEAL_HISTORY_ID"));
				String prop_item_name = cursor.getString(cursor.getColumnIndex("PROP_ITEM_NAME"));

				orderItemProductList.add(new Order.OrderItem.OrderItemProductBuilder().id(id)
						.orderId(orderId)
						.orderItemId(order_item_id)
						.mealId(meal_id)
						.position(position)
						.propType(type)
						.propItemId(prop_item_id)
						.extraPrice(extra_price)
						.mealHistoryId(meal_history_id)
						.propItemName(prop_item_name)
						.build());
			}
		} catch (Throwable e) {
			log.error("db error. getOrderItemProductListByOrderId(long orderId): " + Util.getErrorMsg(e));
			throw e;
		}
		return orderItemProductList;
	}

	/**
	 * Returns the lending row with this ID, or null when none exists; only the first row is read.
	 * DEBT comes back in currency units, so a stored 2550 becomes 25.5.
	 */
	@Override
	public final LendingOrder getLendingOrder(long id) {
		SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
		LendingOrder lendingOrder = null;
		try (Cursor lendingOrdersCursor = db.rawQuery("SELECT ID, ORDER_ID, CUSTOMER_HISTORY_ID " +
				", STATE , DEBT FROM LENDING_ORDERS WHERE ID=?", new String[]{String.valueOf(id)})) {

			if (lendingOrdersCursor.moveToNext()) {

				long orderId = lendingOrdersCursor.getLong(lendingOrdersCursor.getColumnIndex("ORDER_ID"));
				long customerHistoryId = lendingOrdersCursor.getLong(lendingOrdersCursor.getColumnIndex("CUSTOMER_HISTORY_ID"));
				int state = lendingOrdersCursor.getInt(lendingOrdersCursor.getColumnIndex("STATE"));
				// DEBT is stored in hundredths.
				double debt = lendingOrdersCursor.getDouble(lendingOrdersCursor.getColumnIndex("DEBT")) / 100;
				lendingOrder = new LendingOrder(id, customerHistoryId, orderId, state, debt);

			}
		} catch (Throwable e) {
			log.error("db error. getLendingOrder: " + Util.getErrorMsg(e));
			throw e;
		}
		return lendingOrder;
	}

	/**
	 * Returns the record row with this ID, or null. The loop keeps the last matching row.
	 */
	@Override
	public final RecordOrder getRecordOrder(long id) {
		SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
		RecordOrder recordOrder = null;
		try (Cursor recordOrdersCursor = db.rawQuery("SELECT ID, ORDER_ID, STATE FROM RECORD_ORDER WHERE ID=?",
				new String[]{String.valueOf(id)})) {

			while (recordOrdersCursor.moveToNext()) {
				long orderId = recordOrdersCursor.getLong(recordOrdersCursor.getColumnIndex("ORDER_ID"));
				int state = recordOrdersCursor.getInt(recordOrdersCursor.getColumnIndex("STATE"));
				recordOrder = new RecordOrder(id, orderId, state);
			}
		} catch (Throwable e) {
			log.error("db error. getRecordOrder: " + Util.getErrorMsg(e));
			throw e;
		}

		return recordOrder;
	}

	/**
	 * Returns as soon as the first matching courier row is read. The null at the end is reached
	 * only when no row matches.
	 */
	@Override
	public final CourierOrder getCourierOrder(long id) {
		SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
		CourierOrder courierOrder;
		try (Cursor courierOrdersCursor = db.rawQuery("SELECT ID, ORDER_ID ,USER_HISTORY_ID FROM COURIER_ORDER " +
				"WHERE ID=?", new String[]{String.valueOf(id)})) {

			while (courierOrdersCursor.moveToNext()) {
				long orderId = courierOrdersCursor.getLong(courierOrdersCursor.getColumnIndex("ORDER_ID"));
				long userHistoryId = courierOrdersCursor.getLong(courierOrdersCursor.getColumnIndex("USER_HISTORY_ID"));
				courierOrder = new CourierOrder(id, orderId, userHistoryId);
				return courierOrder;
			}

		} catch (Throwable e) {
			log.error("db error. getCourierOrder: " + Util.getErrorMsg(e));
			throw e;
		}
		return null;
	}

	/**
	 * Looks up by order ID rather than lending ID. When an order has several lending rows, only
	 * the first one the cursor yields is returned. DEBT is divided by 100 as in getLendingOrder.
	 */
	@Override
	public final LendingOrder getLendingOrderWithOrder(long orderId) {
		SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
		LendingOrder lendingOrder;
		try (Cursor lendingOrderCursor = db.rawQuery("SELECT ID, ORDER_ID, CUSTOMER_HISTORY_ID , STATE , " +
				                                             "DEBT FROM LENDING_ORDERS WHERE ORDER_ID=?",
				new String[]{String.valueOf(orderId)})) {
			while (lendingOrderCursor.moveToNext()) {
				long id = lendingOrderCursor.getLong(lendingOrderCursor.getColumnIndex("ID"));
				long resultOrderId = lendingOrderCursor.getLong(lendingOrderCursor.getColumnIndex("ORDER_ID"));
				long customerHistoryId = lendingOrderCursor.getLong(lendingOrderCursor.getColumnIndex("CUSTOMER_HISTORY_ID"));
				int state = lendingOrderCursor.getInt(lendingOrderCursor.getColumnIndex("STATE"));
				double debt = lendingOrderCursor.getDouble(lendingOrderCursor.getColumnIndex("DEBT")) / 100;
				lendingOrder = new LendingOrder(id, customerHistoryId, resultOrderId, state, debt);
				return lendingOrder;
			}
		} catch (Throwable e) {
			log.error("db error. getLendingOrderWithOrder: " + Util.getErrorMsg(e));
			throw e;
		}

		return null;
	}

	/**
	 * Static variant keyed by one item's ID, with the ID bound as a parameter. Each option's
	 * ORDER_ID is taken from its row, not from the caller.
	 */
	public static ArrayList<Order.OrderItem.OrderItemOption> getOrderItemOptionListByOrderItemId(long order_item_id) {
		SQLiteDatabase database = AppData.dbHelper.getWritableDatabase();
		ArrayList<Order.OrderItem.OrderItemOption> orderItemOptionList = new ArrayList<>();
		try (Cursor cursor = database
				                     .rawQuery("SELECT ID, ORDER_ID, ORDER_ITEM_ID, PROP_NAME, PROP_QUANTITIY, PROP_PRICEABLE, PROP_PRICE, POSITION , TYPE  , PROP_ITEM_ID,PROP_ITEM_NAME FROM " +
								                          "ORDER_ITEM_OPTION WHERE ORDER_ITEM_ID = ?",
						                     new String[]{String.valueOf(order_item_id)})) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("ID"));
				long order_id = cursor.getLong(cursor.getColumnIndex("ORDER_ID"));
				String prop_name = cursor.getString(cursor.getColumnIndex("PROP_NAME"));
				int prop_quantity = cursor.getInt(cursor.getColumnIndex("PROP_QUANTITIY"));
				int prop_priceable = cursor.getInt(cursor.getColumnIndex("PROP_PRICEABLE"));
				double prop_price = cursor.getDouble(cursor.getColumnIndex("PROP_PRICE"));
				int position = cursor.getInt(cursor.getColumnIndex("POSITION"));
				int type = cursor.getInt(cursor.getColumnIndex("TYPE"));

				long prop_item_id = cursor.getLong(cursor.getColumnIndex("PROP_ITEM_ID"));
				String prop_item_name = cursor.getString(cursor.getColumnIndex("PROP_ITEM_NAME"));

				orderItemOptionList.add(new Order.OrderItem.OrderItemOptionBuilder().id(id)
						.orderId(order_id)
						.orderItemId(order_item_id)
						.propName(prop_name)
						.propQuantity(prop_quantity)
						.priceable(prop_priceable)
						.propPrice(prop_price)
						.position(position)
						.propType(type)
						.propItemId(prop_item_id)
						.propItemName(prop_item_name)
						.build());

			}
		} catch (Throwable e) {
			log.error("db error. getOrderItemOptionListByOrderItemId(long orderItemId): " + Util.getErrorMsg(e));
			throw e;
		}
		return orderItemOptionList;
	}

	/**
	 * Static product variant keyed by one item's ID, bound as a parameter. ORDER_ID is taken from
	 * each row, and the result is empty when the item has no products.
	 */
	public static ArrayList<Order.OrderItem.OrderItemProduct> getOrderItemProductListByOrderItemId(
			long order_item_id) {
		SQLiteDatabase database = AppData.dbHelper.getWritableDatabase();
		ArrayList<Order.OrderItem.OrderItemProduct> orderItemProductList = new ArrayList<>();
		try (Cursor cursor = database
				                     .rawQuery("SELECT ID, ORDER_ID, ORDER_ITEM_ID, MEAL_ID, POSITION ,TYPE ,PROP_ITEM_ID,PROP_ITEM_NAME,EXTRA_PRICE,MEAL_HISTORY_ID FROM ORDER_ITEM_PRODUCT " +
								                          "WHERE ORDER_ITEM_ID = ?",
						                     new String[]{String.valueOf(order_item_id)})) {

			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("ID"));
				long order_id = cursor.getLong(cursor.getColumnIndex("ORDER_ID"));
				long meal_id = cursor.getLong(cursor.getColumnIndex("MEAL_ID"));
				int position = cursor.getInt(cursor.getColumnIndex("POSITION"));
				int type = cursor.getInt(cursor.getColumnIndex("TYPE"));
				long prop_item_id = cursor.getLong(cursor.getColumnIndex("PROP_ITEM_ID"));
				int extra_price = cursor.getInt(cursor.getColumnIndex("EXTRA_PRICE"));
				long meal_history_id = cursor.getLong(cursor.getColumnIndex("MEAL_HISTORY_ID"));
				String prop_item_name = cursor.getString(cursor.getColumnIndex("PROP_ITEM_NAME"));

				orderItemProductList.add(new Order.OrderItem.OrderItemProductBuilder().id(id)
						.orderId(order_id)
						.orderItemId(order_item_id)
						.mealId(meal_id)
						.position(position)
						.propType(type)
						.propItemId(prop_item_id)
						.extraPrice(extra_price)
						.mealHistoryId(meal_history_id)
						.propItemName(prop_item_name)
						.build());

			}
		} catch (Throwable e) {
			log.error("db error. getOrderItemProductListByOrderItemId(long orderItemId): " + Util.getErrorMsg(e));
			throw e;
		}
		return orderItemProductList;
	}

	/**
	 * Returns the first ID at or above id that has no row in table. Starting at 1700 with 1700 and
	 * 1701 taken, it recurses twice and returns 1702; each occupied ID adds one recursive call.
	 * The table name is spliced into the SQL, so callers pass only the fixed table names used in
	 * this class. An ID is free only at the moment of the check, which is why update inserts each
	 * row before probing again.
	 */
	public final synchronized long checkIfExistsAndGenerateNewID(long id, String table) {
		SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE ID=?", new String[]{String.valueOf(id)});
		// Only the row count matters. The cursor is closed on both paths before the method returns
		// or recurses.
		if (cursor.getCount() > 0) {
			cursor.close();
			return checkIfExistsAndGenerateNewID(id + 1, table);
		} else {
			cursor.close();
			return id;
		}
	}
}
