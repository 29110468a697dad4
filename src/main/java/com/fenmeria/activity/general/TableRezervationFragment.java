package com.fenmeria.activity.general;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.TableRezervationCustomerPickListener;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.LoginActivityClickListener;
import com.fenmeria.activity.LoginActivityLambda36;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.model.CustomerHistory;
import com.fenmeria.model.MealTableHistory;
import com.fenmeria.model.Rezervation;
import com.fenmeria.model.TableModel;
import com.fenmeria.services.CustomerService;
import com.fenmeria.services.RezervationServiceImpl;
import com.fenmeria.services.TableService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;
import com.fenmeria.util.customerutil.CustomerPicker;
import com.fenmeria.util.weekview.WeekView;
import com.fenmeria.util.weekview.WeekViewEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The table reservations (drawer position 16): a week view of the reservations. A tap on a free
 * place asks the date (WeekViewGestureListener, then TableRezervationFragment$$ExternalSyntheticLambda3 case 0)
 * and opens the reservation dialog for that day at the tapped time; there the customer is picked
 * (LoginActivityClickListener 12, showCustomerDialog) and then the table (the picker's listener,
 * TableRezervationCustomerPickListener), and the reservation is saved. A long press on a
 * reservation deletes it (WeekViewGestureListener).
 */
public class TableRezervationFragment extends Fragment {

    public static final Logger log = LoggerFactory.getLogger(TableRezervationFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(TableRezervationFragment.class);

    /** How long a reservation is shown in the week view, in minutes. */
    public static final int REZERVATION_DURATION_MINUTES = 60;

    public RezervationServiceImpl rezervationService;
    public TableService tableService;
    public CustomerService customerService;
    public WeekView mWeekView;
    /** The event last long-pressed. */
    public WeekViewEvent event;
    /** The date and time chosen for the new reservation. */
    public Date rezervationDate;
    /** The reservations as week view events. */
    public final ArrayList<WeekViewEvent> events = new ArrayList<>();

    public TableRezervationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.info("TableRezervationFragment-> onCreateView");
        rezervationService = AppData.mainApplication.getComponent().getRezervationService();
        tableService = AppData.mainApplication.getComponent().getTableService();
        customerService = AppData.mainApplication.getComponent().getCustomerService();
        View rootView = inflater.inflate(R.layout.fragment_table_rezervation, container, false);
        mWeekView = rootView.findViewById(R.id.weekView);
        try {
            TableRezervationWeekViewListener listener = new TableRezervationWeekViewListener(this);
            mWeekView.setMonthChangeListener(listener);
            mWeekView.setEventLongPressListener(listener);
            mWeekView.setEmptyViewClickListener(listener);
            initRezervations();
        } catch (Throwable e) {
            logger.recordException("onCreateView", Util.getErrorMsg(e), e);
        }
        return rootView;
    }

    /** The day and time as the reservation screen shows them, e.g. 24.12.2026 19:30. */
    public static String getEventTitle(Calendar time) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(time.getTime());
    }

    /**
     * Reads the reservations again into events (the table and customer names and the note as the
     * title) and redraws the week view.
     */
    public void initRezervations() {
        HashMap<Long, String> customerNames = new HashMap<>();
        for (Customer customer : customerService.getCustomerListInfo()) {
            for (CustomerHistory history : customerService.getCustomerAllHistoryList(customer.getId())) {
                customerNames.put(history.getHistoryId(), history.getName());
            }
        }
        events.clear();
        for (Rezervation rezervation : rezervationService.getRezervationList()) {
            if (rezervation.getDate() == null) {
                continue;
            }
            Calendar start = Calendar.getInstance();
            start.setTime(rezervation.getDate());
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.MINUTE, REZERVATION_DURATION_MINUTES);
            MealTableHistory table = tableService.getTableHistoryWithHID(rezervation.getTableHistoryId());
            StringBuilder title = new StringBuilder();
            title.append(table != null ? table.getTableName() : "");
            String customerName = customerNames.get(rezervation.getCustomerHistoryId());
            if (customerName != null) {
                title.append("\n").append(customerName);
            }
            if (rezervation.getNote() != null && !rezervation.getNote().isEmpty()) {
                title.append("\n").append(rezervation.getNote());
            }
            WeekViewEvent weekViewEvent = new WeekViewEvent(rezervation.getId(), title.toString(), start, end);
            weekViewEvent.mColor = Color.rgb(0xf5, 0x7f, 0x68);
            events.add(weekViewEvent);
        }
        if (mWeekView != null) {
            mWeekView.notifyDatasetChanged();
        }
    }

    /** The reservations starting in the month (1 to 12) of the year. */
    public List<WeekViewEvent> getEventsOfMonth(int newYear, int newMonth) {
        ArrayList<WeekViewEvent> monthEvents = new ArrayList<>();
        for (WeekViewEvent weekViewEvent : events) {
            if (weekViewEvent.mStartTime.get(Calendar.YEAR) == newYear && weekViewEvent.mStartTime.get(Calendar.MONTH) + 1 == newMonth) {
                monthEvents.add(weekViewEvent);
            }
        }
        return monthEvents;
    }

    /** The reservation dialog for date with no customer and no table chosen yet. */
    public void showAddOrUpdateTableRezervationDialog(Date date, Customer.CustomerAddress customerAddress) {
        showAddOrUpdateTableRezervationDialog(date, customerAddress, null, null, -1);
    }

    /**
     * The reservation dialog for date: the customer and the table (tablePosition among the enabled
     * tables, as the table dialog lists them) chosen so far, a note, and the button that goes on to
     * pick the customer. Saving needs both; it stores rezervation (a new one when null) and shows
     * the completion dialog.
     */
    public void showAddOrUpdateTableRezervationDialog(Date date, Customer.CustomerAddress customerAddress, Customer customer,
                                                      Rezervation rezervation, int tablePosition) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme);
            View contentView = getLayoutInflater().inflate(R.layout.dialog_add_table_rezervation, null);
            TextView tvRezervationDate = contentView.findViewById(R.id.tvRezervationDate);
            TextView tvRezervationCustomer = contentView.findViewById(R.id.tvRezervationCustomer);
            TextView tvRezervationTable = contentView.findViewById(R.id.tvRezervationTable);
            EditText etRezervationNote = contentView.findViewById(R.id.etRezervationNote);
            Button btnSelectCustomer = contentView.findViewById(R.id.btnSelectCustomer);
            Button btnSave = contentView.findViewById(R.id.btnSave);
            Button btnCancel = contentView.findViewById(R.id.btnCancel);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            tvRezervationDate.setText(getEventTitle(calendar));

            // The same enabled tables, in the same order, as the table dialog offers.
            ArrayList<TableModel> enabledTables = new ArrayList<>();
            for (TableModel tableModel : tableService.getTableList()) {
                if (tableModel.getIsEnabled() != null && tableModel.getIsEnabled() == 1) {
                    enabledTables.add(tableModel);
                }
            }
            TableModel table = tablePosition >= 0 && tablePosition < enabledTables.size() ? enabledTables.get(tablePosition) : null;

            tvRezervationCustomer.setText(customer != null ? customer.getName()
                    : LoginActivity.getStringResources().getString(R.string.rezervationNoCustomer));
            tvRezervationTable.setText(table != null ? table.getTableName()
                    : LoginActivity.getStringResources().getString(R.string.rezervationNoTable));
            if (rezervation != null) {
                etRezervationNote.setText(rezervation.getNote());
            }

            builder.setView(contentView);
            AlertDialog dialog = builder.create();
            btnSelectCustomer.setOnClickListener(new LoginActivityClickListener(this, 12, date, dialog));
            btnCancel.setOnClickListener(v -> dialog.dismiss());
            btnSave.setOnClickListener(v -> {
                if (customer == null || table == null) {
                    Toast.makeText(requireContext(), R.string.rezervationSelectCustomerAndTable, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    Rezervation saved = rezervation != null ? rezervation : new Rezervation();
                    saved.setCustomerHistoryId(customerService.getMaxCustomerHistroyId(customer.getId()));
                    saved.setTableHistoryId(tableService.getMaxTableHistroyId(table.getTableId()));
                    saved.setNote(etRezervationNote.getText().toString());
                    saved.setDate(date);
                    rezervationService.insert(saved, Constants.DataOperationAction.LOCALDB.getAction());
                    dialog.dismiss();
                    initRezervations();
                    showRezervationCompletedDialog();
                } catch (Throwable e) {
                    logger.recordException("showAddOrUpdateTableRezervationDialog", Util.getErrorMsg(e), e);
                }
            });
            dialog.show();
        } catch (Throwable e) {
            logger.recordException("showAddOrUpdateTableRezervationDialog", Util.getErrorMsg(e), e);
        }
    }

    /**
     * The customer picker for the reservation at date; the picked customer goes on to the table
     * dialog (TableRezervationCustomerPickListener.onSelectCustomer).
     */
    public void showCustomerDialog(Date date) {
        AtomicReference<Customer> customer = new AtomicReference<>();
        AtomicReference<Customer.CustomerAddress> customerAddress = new AtomicReference<>();
        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
        CustomerPicker customerPicker = CustomerPicker.newInstance(1, LoginActivity.getStringResources().getString(R.string.selectCustomer));
        TableRezervationCustomerPickListener onSelect = new TableRezervationCustomerPickListener(this, customer, customerAddress, date, customerPicker);
        customerPicker.listener = (picked, address, index) -> {
            if (picked != null) {
                onSelect.onSelectCustomer(picked.getId(), address);
            }
        };
        customerPicker.show(ft, "CUSTOMER_PICKER");
    }

    /** A short "done" dialog with the completion animation, closing by itself. */
    public void showRezervationCompletedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_ordercompleted, null);
        TextView tvCompleted = dialogView.findViewById(R.id.tvCompleted);
        LinearLayout llbtn = dialogView.findViewById(R.id.llbtn);
        LinearLayout llstat = dialogView.findViewById(R.id.llstat);
        ImageView imgCompleted = dialogView.findViewById(R.id.imgCompleted);
        llbtn.setVisibility(View.GONE);
        llstat.setVisibility(View.GONE);
        tvCompleted.setText(LoginActivity.getStringResources().getString(R.string.processcompleted));
        builder.setView(dialogView);
        AlertDialog completedDialog = builder.create();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new LoginActivityLambda36(18, this, completedDialog), 100);
        handler.postDelayed(new LoginActivityLambda36(17, this, imgCompleted), 200);
        handler.postDelayed(() -> {
            if (completedDialog.isShowing()) {
                completedDialog.dismiss();
            }
        }, 2500);
    }
}
