/*
 * Binds restaurant table cards for an Android adapter: each card shows the table name, person
 * count and table detail, waiter name, order time and total, with colors that follow the table
 * status, plus reservation and merged-table info. Orders, master tables, user histories,
 * reservations and customer names are loaded by maybePrepareDisplayData into in-memory caches.
 * getView reads only those caches, and the overridden notifyDataSetChanged refreshes them at most
 * once per 2500 ms before the redraw. A tap on a card marks it as selected, redraws, and forwards
 * the table with an event string to every registered CashTableObserver; a table whose order id
 * cannot be loaded gets an error dialog or alert instead.
 */
package com.fenmeria.activity.tableorders;

import static com.fenmeria.activity.LoginActivity.getStringResources;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.cashObserver.CashTableObserver;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.model.Order;
import com.fenmeria.model.ReposException;
import com.fenmeria.model.Rezervation;
import com.fenmeria.model.TableModel;
import com.fenmeria.model.UserHistory;
import com.fenmeria.services.CustomerService;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.RezervationServiceImpl;
import com.fenmeria.services.TableService;
import com.fenmeria.services.TableServiceImpl;
import com.fenmeria.services.UserService;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TableOrdersCardAdapter extends BaseAdapter {

    static {
        // Assigns the static final loggers declared further down; Java allows this because a
        // static initializer may set static finals of its own class.
        log = LoggerFactory.getLogger(TableOrdersCardAdapter.class);
        logger = new LoggerUtil(TableOrdersCardAdapter.class);
    }

    public final TableService tableService;

    public final OrderService orderService;
    public final RezervationServiceImpl rezervationService;
    /**
     * Kept as the caller's list, not a copy, so changes the caller makes show up on the next
     * refresh and redraw.
     */
    public final ArrayList<TableModel> tableModelList;

    public final Context context;
    public static final Logger log;
    public static final LoggerUtil logger;
    /**
     * Maps table id to that table's Order; for a LINKED table the value is its master table's
     * order. The raw HashMap means every read needs a cast.
     */
    public final HashMap orderCache = new HashMap();
    /**
     * Maps master table id to its TableModel, filled once per distinct id on each refresh.
     */
    public final HashMap masterTableCache = new HashMap();
    /**
     * Maps user history id to UserHistory; getView shows an empty waiter name when an id has no
     * entry.
     */
    public final HashMap userCache = new HashMap();
    /**
     * Maps customer id to name, used for the reservation text; lookups fall back to "".
     */
    public final HashMap customerNameCache = new HashMap();
    /**
     * Replaced wholesale on each refresh, and set to an empty list when loading fails.
     */
    public ArrayList<Rezervation> cachedReservations = new ArrayList();
    public final CustomerService customerService;
    public final UserService userService;
    /**
     * Shared by every bindUserDatePrice call; setTime overwrites it each time, so no state carries
     * from one card to the next.
     */
    public final Calendar reusableCalendar;
    public final SimpleDateFormat reservationHourFormat;
    /**
     * Start time of the last cache rebuild, checked against DATA_REFRESH_INTERVAL.
     */
    public long lastDisplayDataPreparedAtMs;
    /**
     * Name of the tapped table; getView draws the matching card in the selected style, and null
     * means no card is selected.
     */
    public String selectedTableName;

    /**
     * Milliseconds between cache rebuilds that are not forced.
     */
    private final int DATA_REFRESH_INTERVAL = 2500;
    /**
     * Captured whenever a card view is inflated and restored on every bind, because the
     * reservation branch shrinks tvTableUser and recycled views would keep that size.
     */
    private float defaultUserTextSizePx;

    /**
     * Needs AppData.mainApplication.component to be ready; the forced refresh at the end fills the
     * caches before the first getView.
     */
    public TableOrdersCardAdapter(FragmentActivity act, ArrayList<TableModel> tableModelList) {
        cachedReservations = new ArrayList<>();
        reusableCalendar = Calendar.getInstance();
        // "HH" is the 24-hour clock field, so a 14:30 reservation prints as "14:30".
        reservationHourFormat = new SimpleDateFormat("HH:mm");
        this.tableModelList = tableModelList;
        context = act;
        tableService = AppData.mainApplication.component.getTableService();
        orderService = AppData.mainApplication.component.getOrderService();
        rezervationService = AppData.mainApplication.component.getRezervationService();
        customerService = AppData.mainApplication.component.getCustomerService();
        userService = AppData.mainApplication.component.getUserService();
        maybePrepareDisplayData(true);
    }

    /**
     * Returns true when s contains no ASCII letter, not when it is only digits: "12-3" and "" give
     * true, "A12" gives false, and non-ASCII letters are not counted.
     */
    public static Boolean IsOnlyDigit(String s) {
        char[] chars = s.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char c : chars) {
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
                sb.append(c);
            }
        }
        String letters = sb.toString();
        if (letters.equals(""))
            return true;
        return false;
    }

    /**
     * Returns the digits of name in order, e.g. "Table 12" gives "12"; Character.isDigit also
     * accepts non-ASCII digits.
     */
    public static String checkTableName(String name) {
        char[] chars = name.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char c : chars) {
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Shortens a name to a card label. With no digits, the first two characters are upper-cased
     * ("bar" gives "BA"). With digits and no ASCII letters, only the digits remain ("#7" gives
     * "7"). Otherwise the first character is upper-cased and followed by the digits ("teras 5"
     * gives "T5").
     */
    public static String formatTableName(String table_name) {
        if (checkTableName(table_name).equals("")) {
            if (table_name.length() > 2)
                return table_name.substring(0, 2).toUpperCase();
            else
                return table_name.toUpperCase();
        } else if (IsOnlyDigit(table_name))
            return checkTableName(table_name);
        else
            return table_name.substring(0, 1).toUpperCase() + checkTableName(table_name);
    }

    /**
     * Fills the waiter, time and price fields. Normal orders show the cached waiter name, and
     * other order types show the online-order label. A null order then clears all three fields,
     * including that label.
     */
    public void bindUserDatePrice(TableOrdersCardAdapterHolder holder, Order o, int tableOrderType) {
        if (tableOrderType == Constants.TableOrderType.NORMAL.getCode()) {
            if (o != null) {
                Long uhId = o.getUserHistoryId();
                UserHistory userHistory = (UserHistory) userCache.get(uhId);
                if (userHistory != null) {
                    String userName = userHistory.getUserName();
                    // Names longer than seven characters are cut to eight: "Alexandra" becomes
                    // "Alexandr", and an eight-character name stays whole.
                    if (userName.length() > 7)
                        userName = userName.substring(0, 8);
                    holder.tvTableUser.setText(userName);
                } else
                    holder.tvTableUser.setText("");
            } else
                holder.tvTableUser.setText("");
        } else
            holder.tvTableUser.setText(getStringResources().getString(R.string.onlineorder));
        // TABLE ROW PRICE AND DATE
        if (o != null) {
            // The total is treated as hundredths, so 12550 becomes 125.5 before currency
            // formatting.
            double rapor_total_order_rice = o.getTotalAmount() / 100.0;
            Date orderDate = o.getCreated();
            Calendar cal = reusableCalendar;
            cal.setTime(orderDate);
            // Zero-padded 24-hour time: an order created at 9:05 shows "09:05".
            holder.tvTableDate.setText(new StringBuilder().append(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", cal.get(Calendar.MINUTE))).toString());
            holder.tvTablePrice.setText(Util.formatPriceWithCurrencySymbol(rapor_total_order_rice));
        } else {
            // Clearing the user text here also removes the online-order label set above.
            holder.tvTableUser.setText("");
            holder.tvTableDate.setText("");
            holder.tvTablePrice.setText("");
        }
    }

    public int getCount() {
        return tableModelList.size();
    }

    public Object getItem(int position) {
        return tableModelList.get(position);
    }

    public long getItemId(int position) {
        // The item id is the table id, not the position.
        return tableModelList.get(position).getTableId();
    }

    /**
     * Logs a ReposException and returns null; callers treat null as "no order", so the card shows
     * no waiter, time or price.
     */
    public Order getMainOrder(TableModel t) {
        try {
            return orderService.getOrder(t.getOrderId());
        } catch (ReposException e) {
            String errorCode = Util.getErrorMsg(e);
            logger.recordException("getMainOrder", errorCode, e);
            return null;
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        TableOrdersCardAdapterHolder holder;
        // View-holder pattern: the holder is stored in the view's tag so recycled views skip the
        // findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_table_orders_item_card, null);
            holder = new TableOrdersCardAdapterHolder();

            holder.tvTableName = convertView.findViewById(R.id.tableName);
            holder.tvTableDetail = convertView.findViewById(R.id.tableDetail);
            holder.tvTableDate = convertView.findViewById(R.id.tableDate);
            holder.tvTablePrice = convertView.findViewById(R.id.tablePrice);
            holder.tvTableUser = convertView.findViewById(R.id.tableUser);
            defaultUserTextSizePx = holder.tvTableUser.getTextSize();
            holder.cardView = convertView.findViewById(R.id.cardview_id);
            holder.tableHolder = convertView.findViewById(R.id.table_holder);

            holder.tvTableMergeInfo = convertView.findViewById(R.id.tableMergeInfo);
            holder.tvplus = convertView.findViewById(R.id.tvplus);
            holder.lllinkedDetailInfo = convertView.findViewById(R.id.lllinkedDetailInfo);
            holder.tableLinkedName = convertView.findViewById(R.id.tableLinkedInfo);
            LinearLayout llMasterTable = convertView.findViewById(R.id.llMasterTable);
            holder.txtLinkedTableInfo = convertView.findViewById(R.id.txtLinkedTableInfo);
            holder.llAlert = convertView.findViewById(R.id.llAlert);
            holder.imgAlert = convertView.findViewById(R.id.imgAlert);
            convertView.setTag(holder);
        } else
            holder = (TableOrdersCardAdapterHolder) convertView.getTag();
        // Recycled views keep earlier state, so visibility and text size are reset before each
        // bind.
        TableModel t = tableModelList.get(position);
        holder.tableHolder.setVisibility(View.VISIBLE);
        holder.tvTableUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultUserTextSizePx);

        Long tableId = t.getTableId();
        // Reads only the cache; no service call happens while binding, so the data is as fresh as
        // the last refresh.
        Order currentOrder = (Order) orderCache.get(tableId);
        // Hidden by default; the status branches show it again when an alert is pending.
        holder.llAlert.setVisibility(View.GONE);


        //TABLE ROW TABLE DETAIL
        if (t.getStatusCode() == Constants.MealTableStatusCode.EMPTY.getCode()) {
            holder.tvTableDetail.setText(t.getTableDetail());
        } else if (currentOrder != null) {
            holder.tvTableDetail.setText(currentOrder.getPersonCount() + "/" + t.getTableDetail());
        } else {
            holder.tvTableDetail.setText("");
        }

        // Set when the action state is a waiter alert or a payment request.
        int showAlert = 0;
        if (t.getActionState() == Constants.MealTableActionCode.WAITER_ALERT.getCode() || t.getActionState() == Constants.MealTableActionCode.REQUESTEDPAYMENT.getCode())
            showAlert = 1;

        // Picks background and text color by status code. Every branch except LINKED reveals
        // llAlert when showAlert is set.
        if (t.getStatusCode() == Constants.MealTableStatusCode.ORDER_RECIEVE.getCode()) {
            if (showAlert != 0)
                holder.llAlert.setVisibility(View.VISIBLE);
            holder.tableHolder.setBackground(ResourcesCompat.getDrawable(getStringResources(), R.drawable.rectangle_border_blue_main_blue, MainApplication.appContext.getTheme()));
            holder.setHolderTextViewsColors(TableOrdersCardAdapterHolderColors.WHITE.colorCode);
            bindUserDatePrice(holder, currentOrder, t.getTableordertype());
        } else if (t.getStatusCode() == Constants.MealTableStatusCode.REQUESTEDPAYMENT.getCode()) { //GRI
            if (showAlert != 0)
                holder.llAlert.setVisibility(View.VISIBLE);
            holder.tableHolder.setBackground(ResourcesCompat.getDrawable(getStringResources(), R.drawable.rectangle_border_gray_main_gray, MainApplication.appContext.getTheme()));
            holder.setHolderTextViewsColors(TableOrdersCardAdapterHolderColors.WHITE.colorCode);
            bindUserDatePrice(holder, currentOrder, t.getTableordertype());
        } else if (t.getStatusCode() == Constants.MealTableStatusCode.PARTIAL_READY.getCode()) { // TURKUAZ
            if (showAlert != 0)
                holder.llAlert.setVisibility(View.VISIBLE);
            holder.tableHolder.setBackground(ResourcesCompat.getDrawable(getStringResources(), R.drawable.rectangle_border_turquoise_main_turquoise, MainApplication.appContext.getTheme()));
            holder.setHolderTextViewsColors(TableOrdersCardAdapterHolderColors.WHITE.colorCode);
            bindUserDatePrice(holder, currentOrder, t.getTableordertype());
        } else if (t.getStatusCode() == Constants.MealTableStatusCode.READY.getCode()) { //YESIL
            if (showAlert != 0)
                holder.llAlert.setVisibility(View.VISIBLE);
            holder.tableHolder.setBackground(ResourcesCompat.getDrawable(getStringResources(), R.drawable.rectangle_border_green_main_green, MainApplication.appContext.getTheme()));
            holder.setHolderTextViewsColors(TableOrdersCardAdapterHolderColors.WHITE.colorCode);
            bindUserDatePrice(holder, currentOrder, t.getTableordertype());
        } else if (t.getStatusCode() == Constants.MealTableStatusCode.LINKED.getCode()) {
            holder.tableHolder.setBackground(ResourcesCompat.getDrawable(getStringResources(), R.drawable.rectangle_border_blue_main_blue, MainApplication.appContext.getTheme()));
            holder.setHolderTextViewsColors(TableOrdersCardAdapterHolderColors.WHITE.colorCode);
            bindUserDatePrice(holder, currentOrder, t.getTableordertype());
        } else { //MAVI
            holder.tableHolder.setBackground(ResourcesCompat.getDrawable(getStringResources(), R.drawable.rectangle_border_blue_main_white, MainApplication.appContext.getTheme()));
            holder.setHolderTextViewsColors(TableOrdersCardAdapterHolderColors.BLUE.colorCode);
            holder.tvTableUser.setText("");
            holder.tvTableDate.setText("");
            holder.tvTablePrice.setText("");
            if (showAlert != 0)
                holder.llAlert.setVisibility(View.VISIBLE);
        }

        // Runs after the status colors, so the selected style replaces them for the tapped table.
        if (selectedTableName != null) {
            if (selectedTableName.equals(t.getTableName().toString())) {
                holder.tableHolder.setBackground(ResourcesCompat.getDrawable(getStringResources(), R.drawable.rectangle_border_blue_main_selected, null));
                holder.setHolderTextViewsColors(TableOrdersCardAdapterHolderColors.BLUE.colorCode);
            }
        }

        // Uses the first cached reservation whose table history id equals this table's id. Its
        // label, customer name and hour replace the waiter text. Any Throwable is logged so the
        // rest of the card still binds.
        if (t.getRezervationStatus() == 1) {
            try {
                for (Rezervation r : cachedReservations) {
                    if (Objects.equals(r.getTableHistoryId(), t.getTableId())) {
                        String customerName = (String) customerNameCache.getOrDefault(r.getCustomerHistoryId(), "");
                        String reservationHour = reservationHourFormat.format(r.getDate());
                        holder.tvTableUser.setText(getStringResources().getString(R.string.tableRezerveInfo) + "\n " + customerName + "\n" + reservationHour);
                        // setTextSize(float) is in sp; the pixel size is restored on the next bind
                        // of this view.
                        holder.tvTableUser.setTextSize(6.0f);
                        break;
                    }
                }
            } catch (Throwable e) {
                String errorCode = Util.getErrorMsg(e);
                logger.recordException("bindReservationInfo", errorCode, e);
            }
        }
        // A merged table whose master is cached shows both short names. If the master is not
        // cached, the full raw name and the merge notice are shown.
        if (t.getMasterTableId() > 0) {
            Long masterTableId = t.getMasterTableId();
            TableModel tableMaster = (TableModel) masterTableCache.get(masterTableId);
            if (tableMaster != null) {
                holder.txtLinkedTableInfo.setVisibility(View.VISIBLE);
                holder.tvplus.setVisibility(View.VISIBLE);
                holder.lllinkedDetailInfo.setVisibility(View.VISIBLE);
                holder.tableLinkedName.setVisibility(View.VISIBLE);
                holder.tvTableMergeInfo.setVisibility(View.GONE);
                holder.tvTableName.setText(formatTableName(t.getTableName()));
                holder.tableLinkedName.setText(formatTableName(tableMaster.getTableName()));
                holder.tableLinkedName.setTextSize(16.0f);
                holder.txtLinkedTableInfo.setText(getStringResources().getString(R.string.mergeMasterInfo));
            } else {
                holder.tvTableName.setText(t.getTableName());
                holder.tvTableMergeInfo.setVisibility(View.VISIBLE);
                holder.tvplus.setVisibility(View.GONE);
                holder.lllinkedDetailInfo.setVisibility(View.GONE);
                holder.tableLinkedName.setVisibility(View.GONE);
                holder.txtLinkedTableInfo.setVisibility(View.GONE);
                holder.tvTableMergeInfo.setText(getStringResources().getString(R.string.mergeMasterInfo));
            }
        } else {
            holder.tvplus.setVisibility(View.GONE);
            holder.lllinkedDetailInfo.setVisibility(View.GONE);
            holder.tableLinkedName.setVisibility(View.GONE);
            holder.txtLinkedTableInfo.setVisibility(View.GONE);
            holder.tvTableMergeInfo.setVisibility(View.GONE);
            // Same rules as formatTableName; the ">1" test gives the same result because a
            // two-character name cut to two characters is unchanged.
            String table_name = t.getTableName();
            if (checkTableName(table_name).equals("")) {
                if (table_name.length() > 1)
                    holder.tvTableName.setText(table_name.substring(0, 2).toUpperCase());
                else
                    holder.tvTableName.setText(table_name.toUpperCase());
            } else if (IsOnlyDigit(table_name))
                holder.tvTableName.setText(checkTableName(table_name));
            else
                holder.tvTableName.setText(table_name.substring(0, 1).toUpperCase() + checkTableName(table_name));
        }
        // Listeners are created on each bind and capture position; the table is read from the list
        // again at click time.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TableModel t = tableModelList.get(position);
                Context context = TableOrdersCardAdapter.this.context;
                // An order id of -1 means the table has no order. Any other id is checked through
                // the service before the card can be selected.
                if (t.getOrderId() != -1) {
                   // check order is exist
                    if (!isTableOrderFind(t.getOrderId())) {
                        // Which error UI appears depends on whether either flavor description
                        // equals "buposPlay".
                        if ("buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) || "buposPlay".equals(Constants.FlavorType.REPOS.getDescription()))
                            showRepairTableDialog(t);
                        else
                            GuiUtil.showAlert(context, getStringResources().getString(R.string.rezervationSelectTableName) + t.getTableName() + "\n " + getStringResources().getString(R.string.tableSyncErrorTxtWaiter));
                    } else {
                        // Selection is set before the redraw so the card draws in the selected
                        // style, then observers receive the status code as a string.
                        selectedTableName = t.getTableName();
                        notifyDataSetChanged();
                        notifyQuickOrder(t, String.valueOf(t.getStatusCode()));
                    }
                } else if (t.getStatusCode() == Constants.MealTableStatusCode.EMPTY.getCode()) {
                    selectedTableName = t.getTableName();
                    notifyDataSetChanged();
                    notifyQuickOrder(t, String.valueOf(t.getStatusCode()));
                } else {
                    if ("buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) || "buposPlay".equals(Constants.FlavorType.REPOS.getDescription()))
                        showRepairTableDialog(t);
                    else
                        GuiUtil.showAlert(context, getStringResources().getString(R.string.rezervationSelectTableName) + t.getTableName() + "\n " + getStringResources().getString(R.string.tableSyncErrorTxtWaiter));
                }
            }
        });

        // The alert row and its image share one handler.
        holder.llAlert.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TableModel t = tableModelList.get(position);
                handleAlertClick(t);
            }
        });
        holder.imgAlert.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TableModel t = tableModelList.get(position);
                handleAlertClick(t);
            }
        });

        return convertView;
    }

    /**
     * Maps the action state to an observer event string; any other state sends nothing.
     */
    public void handleAlertClick(TableModel t) {
        if (t.getActionState() == Constants.MealTableActionCode.WAITER_ALERT.getCode())
            notifyQuickOrder(t, "AlertWaiter");
        else if (t.getActionState() == Constants.MealTableActionCode.REQUESTEDPAYMENT.getCode())
            notifyQuickOrder(t, "AlertAskBill");
    }

    /**
     * Unless forced, returns early within 2500 ms of the last rebuild: with a rebuild at 10000 ms,
     * a call at 11000 is skipped and a call at 12500 rebuilds. Otherwise all caches are cleared
     * and rebuilt in order: master tables first, then orders and their users, then reservations
     * and customer names.
     */
    public void maybePrepareDisplayData(boolean force) {
        long now = System.currentTimeMillis();
        if (!force && (now - lastDisplayDataPreparedAtMs) < DATA_REFRESH_INTERVAL) {
            return;
        }
        // Cleared first so that orders or tables that have gone away do not linger in the caches.
        orderCache.clear();
        masterTableCache.clear();
        userCache.clear();
        customerNameCache.clear();
        // This pass must come first, because the order pass below looks up LINKED tables' masters
        // in masterTableCache.
        for (TableModel t : tableModelList) {
            if (t.getMasterTableId() > 0 && !masterTableCache.containsKey(t.getMasterTableId())) {
                // The cast requires tableService to be a TableServiceImpl; any other
                // implementation throws ClassCastException here.
                TableModel tableMaster = ((TableServiceImpl) tableService).getTable(t.getMasterTableId());
                if (tableMaster != null) {
                    masterTableCache.put(t.getMasterTableId(), tableMaster);
                }
            }
        }
        for (TableModel t : tableModelList) {
            Order currentOrder;
            if (t.getStatusCode() == Constants.MealTableStatusCode.LINKED.getCode()) {
                TableModel masterTable = (TableModel) masterTableCache.get(t.getMasterTableId());
                // Falls back to the table's own order when its master could not be loaded.
                currentOrder = (masterTable != null) ? getMainOrder(masterTable) : getMainOrder(t);
            } else {
                currentOrder = getMainOrder(t);
            }
            if (currentOrder != null) {
                // Keyed by the table's own id, even when the order belongs to the master, so
                // getView finds it by t.getTableId().
                orderCache.put(t.getTableId(), currentOrder);

                if (!userCache.containsKey(currentOrder.getUserHistoryId())) {
                    // Same cast precondition: userService must be a UserServiceImpl.
                    UserHistory uh = ((UserServiceImpl) userService).getUserHistoryWithHID(currentOrder.getUserHistoryId());
                    if (uh != null) {
                        userCache.put(currentOrder.getUserHistoryId(), uh);
                    }
                }
            }
        }

        try {
            cachedReservations = rezervationService.getRezervationList();
        } catch (Exception e) {
            cachedReservations = new ArrayList<>();
        }

        try {
            // Names are added as they are read; if an exception stops the loop, the entries
            // already added stay in the cache.
            for (Customer c : customerService.getCustomerListInfo()) {
                customerNameCache.put(c.getId(), c.getName());
            }
        } catch (Exception e) {
            new ArrayList<>();
        }

        // Stamped with the time taken at the start, so the time spent rebuilding does not lengthen
        // the interval.
        lastDisplayDataPreparedAtMs = now;
    }

    /**
     * Every redraw request first tries a throttled cache refresh, so a tap within 2500 ms of a
     * rebuild redraws from the existing data.
     */
    @Override
    public void notifyDataSetChanged() {
        maybePrepareDisplayData(false);
        super.notifyDataSetChanged();
    }

    /**
     * Sends the table and event string to each observer in AppData.mCashTableObserver. The string
     * is a status code, "AlertWaiter" or "AlertAskBill".
     */
    public void notifyQuickOrder(TableModel tableModel, String data) {
        Iterator iterator = AppData.mCashTableObserver.iterator();

        while (iterator.hasNext()) {
            CashTableObserver observer = (CashTableObserver) iterator.next();
            observer.onDataChanged(tableModel, data);
        }
    }

    /**
     * Returns true only when getOrder returns non-null without throwing; an exception is logged
     * and gives false.
     */
    private boolean isTableOrderFind(Long tableOrderId) {
        log.info("TableOrdersCardAdapter isTableOrderFind(Long tableOrderId) -> " + tableOrderId);
        boolean found = false;
        try {
            if (orderService.getOrder(tableOrderId) != null) {
                found = true;
                log.info("TableOrdersCardAdapter isTableOrderFind true");
            } else
                log.error("TableOrdersCardAdapter isTableOrderFind false");
        } catch (Exception e) {
            log.error("TableOrdersCardAdapter isTableOrderFind ERROR -> " + e);
        }
        return found;
    }

    /**
     * Shows a one-button message naming the table. The cancel button is hidden, and confirm only
     * logs the table name and closes the dialog.
     */
    public void showRepairTableDialog(TableModel t) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        LayoutInflater li = LayoutInflater.from(context);
        View promptView = li.inflate(R.layout.dialog_2button, null);
        alertDialog.setView(promptView);

        TextView message = promptView
                .findViewById(R.id.txtMessage);
        Button cofirm_button = promptView
                .findViewById(R.id.confirm_button);
        Button cancel_button = promptView
                .findViewById(R.id.cancel_button);
        cofirm_button.setText(getStringResources().getString(R.string.ok));
        cancel_button.setVisibility(View.GONE);
        message.setText(getStringResources().getString(R.string.rezervationSelectTableName) + t.getTableName() + "\n" + getStringResources().getString(R.string.tableSyncErrorTxtRePos));
        // Created before the listener is set so the lambda can capture it and dismiss it.
        AlertDialog dialogMessagePopDown = alertDialog.create();
        cofirm_button.setOnClickListener(v -> {
            log.error("class TableOrdersFragment showRepairTableDialog take Order for table_name -> " + t.getTableName());

            dialogMessagePopDown.dismiss();
        });
        dialogMessagePopDown.show();
    }
}
