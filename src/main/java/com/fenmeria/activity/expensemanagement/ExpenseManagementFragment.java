/*
 * Loads every expense through the expense service into allExpenseList and narrows it with a
 * filter. The filter's date range, payment state and dialog selections are kept in AppData fields,
 * and its type codes in savedFilteredPaymentMethodList. The filtered list goes to
 * ExpenseListAdapter, which calls showTotal back for the total. The form in the sliding panel is
 * filled by openExpense from the DAO, written back by saveExpense through the service's insert or
 * update, and emptied by clearForm. After a save or delete, refreshList reloads and refilters. The
 * form widgets must be bound in onCreateView before clearForm or openExpense runs, because both
 * write to them directly.
 */
package com.fenmeria.activity.expensemanagement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bupos.R;
import com.fenmeria.activity.KitchenUserActivityClickListener;
import com.fenmeria.activity.report.ReportFragmentOnKeyListener;
import com.fenmeria.dao.ExpenseDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Expense;
import com.fenmeria.services.ExpenseServiceImpl;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The expenses screen of the cash register and admin drawers (menu 15): the expenses with their
 * total, a filter on date range, payment state and type, and the form in the sliding panel to add
 * an expense or to edit, pay or delete one. An expense's date is the day it is due; an unpaid one
 * past its day is what the expired-expense reminders report.
 */
public class ExpenseManagementFragment extends Fragment {
    public static final Logger log = LoggerFactory.getLogger(ExpenseManagementFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(ExpenseManagementFragment.class);

    /** EXPENSES.PAYMENT_STATUS: 0 unpaid, 1 paid. */
    public static final int UNPAID = 0;
    public static final int PAID = 1;

    /**
     * The service supplies the list and does inserts, updates and deletes; the DAO below reads
     * single expenses and supplies new ids.
     */
    public ExpenseServiceImpl expenseService;
    public ExpenseDaoImpl expenseDao;
    /** Every stored expense, the latest first; the filter works on it. */
    public final ArrayList<Expense> allExpenseList = new ArrayList<>();
    public ExpenseListAdapter expenseListAdapter;
    /** The type codes (as text) the filter lets through; the ALL code lets every type through. */
    public final ArrayList<String> savedFilteredPaymentMethodList = new ArrayList<>();

    public SlidingUpPanelLayout mLayout;
    public Button btnCancel;
    public Button btnSaveExpense;
    public Button btnDeleteExpense;
    public Button btnFilterExpenses;
    public EditText txtExpenseName;
    public EditText txtExpenseAmount;
    public EditText txtExpenseNote;
    public Spinner spnExpenseType;
    public TextView tvExpenseDate;
    public CheckBox cbxExpensePaid;
    private TextView tvExpenseFormTitle;
    private TextView tvTotalExpense;
    private TextView tvNoExpense;

    /** The expense open in the form; null while a new one is entered. */
    public Expense editedExpense;
    /** The due date chosen in the form (the end of that day). */
    public Date selectedDate;

    /**
     * Same dd.MM.yyyy pattern the adapter uses for its rows.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expense_management, container, false);
        mLayout = view.findViewById(R.id.sliding_layout);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnSaveExpense = view.findViewById(R.id.btnSaveExpense);
        btnDeleteExpense = view.findViewById(R.id.btnDeleteExpense);
        btnFilterExpenses = view.findViewById(R.id.btnFilterExpenses);
        txtExpenseName = view.findViewById(R.id.txtExpenseName);
        txtExpenseAmount = view.findViewById(R.id.txtExpenseAmount);
        txtExpenseNote = view.findViewById(R.id.txtExpenseNote);
        spnExpenseType = view.findViewById(R.id.spnExpenseType);
        tvExpenseDate = view.findViewById(R.id.tvExpenseDate);
        cbxExpensePaid = view.findViewById(R.id.cbxExpensePaid);
        tvExpenseFormTitle = view.findViewById(R.id.tvExpenseFormTitle);
        tvTotalExpense = view.findViewById(R.id.tvTotalExpense);
        tvNoExpense = view.findViewById(R.id.tvNoExpense);

        RecyclerView rvExpenses = view.findViewById(R.id.rvExpenses);
        rvExpenses.setLayoutManager(new LinearLayoutManager(requireContext()));
        expenseListAdapter = new ExpenseListAdapter(this);
        rvExpenses.setAdapter(expenseListAdapter);

        // A spinner position is the type code saved with an expense, and the filter dialog labels
        // its type boxes from this same array, so a code means the same type in both places.
        spnExpenseType.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.expense_types)));

        // -1 is the id openExpense treats as a new expense.
        view.findViewById(R.id.btnAddExpense).setOnClickListener(v -> openExpense(-1L));
        btnFilterExpenses.setOnClickListener(v -> showFilterDialog());
        btnSaveExpense.setOnClickListener(v -> saveExpense());
        btnDeleteExpense.setOnClickListener(v -> showDeleteDialog());
        btnCancel.setOnClickListener(v -> closeForm());
        tvExpenseDate.setOnClickListener(v -> showDatePicker());

        // The order matters. loadExpenses must fill allExpenseList before resetFilter, because the
        // all-dates range is computed from it. Any failure is logged and the view is still
        // returned, possibly with an empty list.
        try {
            expenseService = (ExpenseServiceImpl) AppData.mainApplication.component.getExpenseService();
            expenseDao = new ExpenseDaoImpl();
            loadExpenses();
            resetFilter();
            // The reset filter lets every expense through, so the full list is shown directly
            // without going through getFilteredExpenses.
            expenseListAdapter.updateExpenseList(allExpenseList);
            configFilterButtonColor();
            // Also sets the form's default due date, so selectedDate is not null when the date
            // picker first opens.
            clearForm();
        } catch (Throwable e) {
            logger.recordException("onCreateView", Util.getErrorMsg(e), e);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Phones route hardware keys through this view; Back closes an open form.
        if (!ScreenOrientationManager.isScreenSetForTablet) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new ReportFragmentOnKeyListener(this, 2));
        }
    }

    /** Reads every expense again into allExpenseList. */
    public void loadExpenses() {
        // Cleared first so that repeated reloads do not duplicate entries.
        allExpenseList.clear();
        allExpenseList.addAll(expenseService.getExpenseList());
    }

    /** No filter: every date, payment state and type. */
    private void resetFilter() {
        savedFilteredPaymentMethodList.clear();
        savedFilteredPaymentMethodList.add(String.valueOf(Constants.ExpenseTypes.ALL.getCode()));
        // Must run after loadExpenses, because "allExpenseTimes" scans allExpenseList.
        AppData.dateForStartHistory = getFirstDateOf("allExpenseTimes");
        AppData.dateForEndHistory = getLastDateOf("allExpenseTimes");
        AppData.expenseFilterActive = false;
        // These ids are what the filter dialog pre-checks the next time it opens.
        AppData.selectedDateForHistory = R.id.rbAllDateRange;
        AppData.selectedPaymentState = "allExpenses";
        AppData.selectedPaymentCheckedId = R.id.rbAllPaymentStatus;
    }

    /**
     * The first moment of a date range: "today", "thisWeek", "thisMonth", or "allExpenseTimes"
     * (the day of the earliest expense; today when there is none).
     */
    public Date getFirstDateOf(String range) {
        // Starts at the current moment. For "allExpenseTimes" it moves back to any earlier expense
        // date and ignores dates that are null or later. Example: expenses due on the 3rd and the
        // 10th, with today the 20th, give 00:00 on the 3rd. "today" and any unrecognised string
        // keep today.
        Calendar calendar = Calendar.getInstance();
        if ("allExpenseTimes".equals(range)) {
            for (Expense expense : allExpenseList) {
                if (expense.getDate() != null && expense.getDate().before(calendar.getTime())) {
                    calendar.setTime(expense.getDate());
                }
            }
        } else if ("thisWeek".equals(range)) {
            // Moves to the locale's first day of the current week; on a Wednesday in a
            // Monday-first locale this is the Monday before.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        } else if ("thisMonth".equals(range)) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        // Every range is cut back to midnight of its chosen day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The last moment of a date range: "today", "thisWeek", "thisMonth", or "allExpenseTimes"
     * (the day of the latest expense; today when none is later).
     */
    public Date getLastDateOf(String range) {
        Calendar calendar = Calendar.getInstance();
        if ("allExpenseTimes".equals(range)) {
            for (Expense expense : allExpenseList) {
                // Mirrors getFirstDateOf: only expense dates later than now push the end forward.
                if (expense.getDate() != null && expense.getDate().after(calendar.getTime())) {
                    calendar.setTime(expense.getDate());
                }
            }
        } else if ("thisWeek".equals(range)) {
            // The week ends six days after its first day, for example Monday to Sunday. Adding to
            // DAY_OF_MONTH rolls into the next month when the week crosses a month end.
            calendar.setTime(getFirstDateOf("thisWeek"));
            calendar.add(Calendar.DAY_OF_MONTH, 6);
        } else if ("thisMonth".equals(range)) {
            // getActualMaximum gives 28 to 31, depending on the month and leap year.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        // Ending at .999 keeps an expense due at the very last moment of the day inside the range,
        // because getFilteredExpenses uses the strict after().
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /** The filter button stands out while a filter narrows the list. */
    public void configFilterButtonColor() {
        // Does nothing while the button is not bound.
        if (btnFilterExpenses == null) {
            return;
        }
        btnFilterExpenses.setTextColor(ContextCompat.getColor(requireContext(),
                AppData.expenseFilterActive ? R.color.Orange : R.color.White));
    }

    /** The expenses of allExpenseList that pass the saved filter. */
    public ArrayList<Expense> getFilteredExpenses() {
        ArrayList<Expense> filtered = new ArrayList<>();
        // When the ALL code is saved, the type test is skipped entirely.
        boolean allTypes = savedFilteredPaymentMethodList.contains(String.valueOf(Constants.ExpenseTypes.ALL.getCode()));
        for (Expense expense : allExpenseList) {
            Date date = expense.getDate();
            // Both bounds are inclusive, because before() and after() are strict. An expense with
            // no date skips this test and always passes it.
            if (date != null && (date.before(AppData.dateForStartHistory) || date.after(AppData.dateForEndHistory))) {
                continue;
            }
            // With any other state string, such as "allExpenses", both paid and unpaid expenses
            // pass.
            if ("paidExpenses".equals(AppData.selectedPaymentState) && expense.getPaymentStatus() != PAID) {
                continue;
            }
            if ("unpaidExpenses".equals(AppData.selectedPaymentState) && expense.getPaymentStatus() != UNPAID) {
                continue;
            }
            // Codes are compared as text. Example: an expense with type code 2 passes only if "2",
            // the tag of its dialog box, is in the saved list.
            if (!allTypes && !savedFilteredPaymentMethodList.contains(String.valueOf(expense.getTypecode()))) {
                continue;
            }
            filtered.add(expense);
        }
        return filtered;
    }

    /** The total of the shown expenses, or the empty-list text. */
    public void showTotal(List<Expense> expenses) {
        // An empty list gives a total of 0 and makes the empty-list text visible.
        double total = 0.0;
        for (Expense expense : expenses) {
            total += expense.getAmount();
        }
        // Each text view is updated only when it is bound.
        if (tvTotalExpense != null) {
            tvTotalExpense.setText(getString(R.string.expense_total, Util.formatPriceWithCurrencySymbol(total)));
        }
        if (tvNoExpense != null) {
            tvNoExpense.setVisibility(expenses.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void showFilterDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_expense_filter, null);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.expense_filter_title)
                .setView(dialogView)
                .create();
        RadioGroup rgDateRange = dialogView.findViewById(R.id.rgDateRange);
        RadioGroup rgPaymentStatus = dialogView.findViewById(R.id.rgPaymentStatus);
        // Restores the choices saved by the last applyFilter or resetFilter.
        rgDateRange.check(AppData.selectedDateForHistory);
        rgPaymentStatus.check(AppData.selectedPaymentCheckedId);

        // One box for all types (the ALL code), then one per type with its code.
        LinearLayout llExpenseTypes = dialogView.findViewById(R.id.llExpenseTypes);
        ArrayList<CheckBox> typeBoxes = new ArrayList<>();
        String[] types = getResources().getStringArray(R.array.expense_types);
        // Counts up from the ALL code to the last index of the types array. The box whose code
        // equals the ALL code gets the all-types label; every other box shows types[code]. Each
        // tag holds its code as text, in the same form as the saved list.
        for (int code = Constants.ExpenseTypes.ALL.getCode(); code < types.length; code++) {
            CheckBox box = new CheckBox(requireContext());
            box.setText(code == Constants.ExpenseTypes.ALL.getCode() ? getString(R.string.expense_all_types) : types[code]);
            box.setTag(String.valueOf(code));
            // Pre-checked from the saved filter, so reopening the dialog shows the current
            // selection.
            box.setChecked(savedFilteredPaymentMethodList.contains(String.valueOf(code)));
            llExpenseTypes.addView(box);
            typeBoxes.add(box);
        }

        dialogView.findViewById(R.id.btnDeleteFilters).setOnClickListener(new KitchenUserActivityClickListener(11, this, dialog));
        dialogView.findViewById(R.id.btnApplyFilters).setOnClickListener(v -> {
            // Reads the dialog's selections only when Apply is tapped; closing the dialog
            // otherwise leaves the filter unchanged.
            applyFilter(rgDateRange.getCheckedRadioButtonId(), rgPaymentStatus.getCheckedRadioButtonId(), typeBoxes);
            dialog.dismiss();
        });
        dialog.show();
    }

    /** Saves the dialog's choices as the filter and shows the expenses that pass it. */
    public void applyFilter(int dateRangeId, int paymentStatusId, List<CheckBox> typeBoxes) {
        String range = "allExpenseTimes";
        if (dateRangeId == R.id.rbToday) {
            range = "today";
        } else if (dateRangeId == R.id.rbThisWeek) {
            range = "thisWeek";
        } else if (dateRangeId == R.id.rbThisMonth) {
            range = "thisMonth";
        } else {
            // No checked button (-1) or an unknown id falls back to all dates. The stored id is
            // normalised so the dialog checks the All button next time.
            dateRangeId = R.id.rbAllDateRange;
        }
        AppData.selectedDateForHistory = dateRangeId;
        // Example: "today" gives 00:00:00.000 to 23:59:59.999 of the current day.
        AppData.dateForStartHistory = getFirstDateOf(range);
        AppData.dateForEndHistory = getLastDateOf(range);

        if (paymentStatusId == R.id.rbPaidExpenses) {
            AppData.selectedPaymentState = "paidExpenses";
        } else if (paymentStatusId == R.id.rbUnpaidExpenses) {
            AppData.selectedPaymentState = "unpaidExpenses";
        } else {
            // Same fallback for the payment state: nothing checked means both paid and unpaid.
            paymentStatusId = R.id.rbAllPaymentStatus;
            AppData.selectedPaymentState = "allExpenses";
        }
        AppData.selectedPaymentCheckedId = paymentStatusId;

        String all = String.valueOf(Constants.ExpenseTypes.ALL.getCode());
        savedFilteredPaymentMethodList.clear();
        for (CheckBox box : typeBoxes) {
            if (box.isChecked()) {
                savedFilteredPaymentMethodList.add((String) box.getTag());
            }
        }
        // Checking no box, or checking the all-types box, keeps only the ALL code. Example: boxes
        // for ALL and for code 3 checked gives just the ALL code, so every type passes.
        if (savedFilteredPaymentMethodList.isEmpty() || savedFilteredPaymentMethodList.contains(all)) {
            savedFilteredPaymentMethodList.clear();
            savedFilteredPaymentMethodList.add(all);
        }

        // The filter counts as active when any one of date, payment state or type narrows the
        // list; this sets the button colour.
        AppData.expenseFilterActive = !"allExpenseTimes".equals(range) || !"allExpenses".equals(AppData.selectedPaymentState)
                || !savedFilteredPaymentMethodList.contains(all);
        expenseListAdapter.updateExpenseList(getFilteredExpenses());
        configFilterButtonColor();
    }

    /** Opens the form on the stored expense with this id, or empty for a new one (id -1). */
    public void openExpense(long id) {
        // Cleared first, so a failed or missing lookup returns with the form empty and the panel
        // not opened.
        clearForm();
        if (id != -1L) {
            Expense expense;
            try {
                expense = expenseDao.getExpenseInfo(id);
            } catch (Throwable e) {
                // A row whose date can't be read is not opened.
                logger.recordException("openExpense", Util.getErrorMsg(e), e);
                return;
            }
            if (expense == null) {
                return;
            }
            editedExpense = expense;
            tvExpenseFormTitle.setText(expense.getName());
            txtExpenseName.setText(expense.getName());
            // Written without grouping separators.
            txtExpenseAmount.setText(Util.FormatDecimalNoGrouping(expense.getAmount()));
            txtExpenseNote.setText(expense.getNote());
            // A stored code outside the spinner's range leaves the first entry that clearForm
            // selected.
            if (expense.getTypecode() >= 0 && expense.getTypecode() < spnExpenseType.getCount()) {
                spnExpenseType.setSelection(expense.getTypecode());
            }
            cbxExpensePaid.setChecked(expense.getPaymentStatus() == PAID);
            // Normalised to the end of that day; an expense with no date is shown as due at the
            // end of today.
            setSelectedDate(expense.getDate());
            btnDeleteExpense.setVisibility(View.VISIBLE);
        }
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /** Stores the form's expense (new or edited) and shows the list again. */
    public void saveExpense() {
        String name = txtExpenseName.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(requireContext(), R.string.expense_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        double amount;
        try {
            // Only a NumberFormatException is caught. Unreadable text counts as 0 and is rejected
            // below with the same message as an empty field.
            amount = Util.parseLocalizedDouble(txtExpenseAmount.getText().toString());
        } catch (NumberFormatException e) {
            amount = 0.0;
        }
        if (amount <= 0.0) {
            Toast.makeText(requireContext(), R.string.expense_amount_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The position is saved as the type code and the shown text as the type, so both come from
        // the same spinner entry.
        int typecode = spnExpenseType.getSelectedItemPosition();
        String type = String.valueOf(spnExpenseType.getSelectedItem());
        String note = txtExpenseNote.getText().toString().trim();
        int paymentStatus = cbxExpensePaid.isChecked() ? PAID : UNPAID;
        String action = Constants.DataOperationAction.LOCALDB.getAction();
        try {
            if (editedExpense == null) {
                // The new id is obtained from the DAO, given the current time in milliseconds.
                long id = expenseDao.checkIfExistsAndGenerateNewID(System.currentTimeMillis());
                expenseService.insert(new Expense(id, name, amount, selectedDate, note, type, typecode, paymentStatus, 0), action);
                logger.userAction("GIDER eklendi " + id);
            } else {
                // The open expense is changed in place before update. If update throws, it keeps
                // the new values while the form stays open.
                editedExpense.setName(name);
                editedExpense.setAmount(amount);
                editedExpense.setType(type);
                editedExpense.setTypecode(typecode);
                editedExpense.setNote(note);
                editedExpense.setDate(selectedDate);
                editedExpense.setPaymentStatus(paymentStatus);
                expenseService.update(editedExpense, action);
                logger.userAction("GIDER guncellendi " + editedExpense.getId());
            }
            Toast.makeText(requireContext(), R.string.expense_saved, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            // On failure the message is shown and logged, and the form stays open with its entries
            // for another try.
            logger.recordException("saveExpense", Util.getErrorAndShowMsg(e, requireContext()), e);
            return;
        }
        // Closes first, then reloads, so the list shows the stored change under the current
        // filter.
        closeForm();
        refreshList();
    }

    private void showDeleteDialog() {
        if (editedExpense == null) {
            return;
        }
        // Captured now, so OK deletes the expense that was open when the dialog appeared, even if
        // the form is cleared in the meantime.
        Expense expense = editedExpense;
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.delete)
                .setMessage(expense.getName())
                .setPositiveButton(R.string.ok, (d, w) -> {
                    expenseService.delete(expense.getId(), Constants.DataOperationAction.LOCALDB.getAction());
                    logger.userAction("GIDER silindi " + expense.getId());
                    Toast.makeText(requireContext(), R.string.expense_deleted, Toast.LENGTH_SHORT).show();
                    closeForm();
                    refreshList();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Reads the expenses again and shows those the filter lets through. */
    public void refreshList() {
        loadExpenses();
        // Only the all-dates range is recomputed, because a new or changed expense may fall
        // outside its old bounds. Today, week and month ranges stay as they were when the filter
        // was applied.
        if (AppData.selectedDateForHistory == R.id.rbAllDateRange) {
            AppData.dateForStartHistory = getFirstDateOf("allExpenseTimes");
            AppData.dateForEndHistory = getLastDateOf("allExpenseTimes");
        }
        // Always goes through the filter, so the saved filter still applies after a save or
        // delete.
        expenseListAdapter.updateExpenseList(getFilteredExpenses());
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // selectedDate is set by clearForm or openExpense before this can run, so the picker opens
        // on the form's due date.
        calendar.setTime(selectedDate);
        new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // Keeps the current time of day; setSelectedDate then moves it to 23:59:59 on the
            // picked day.
            picked.set(year, month, day);
            setSelectedDate(picked.getTime());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The due date is kept as the end of its day, so an expense falls due once that day is over. */
    private void setSelectedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Milliseconds are 0 here but 999 in getLastDateOf, so 23:59:59.000 still lies inside a
        // range ending on the same day.
        calendar.set(Calendar.MILLISECOND, 0);
        selectedDate = calendar.getTime();
        tvExpenseDate.setText(dateFormat.format(selectedDate));
    }

    /** Empties the form for a new expense, due today. */
    private void clearForm() {
        editedExpense = null;
        tvExpenseFormTitle.setText(R.string.expense_new);
        txtExpenseName.setText("");
        txtExpenseAmount.setText("");
        txtExpenseNote.setText("");
        // Position 0 is the first type in the expense_types array.
        spnExpenseType.setSelection(0);
        cbxExpensePaid.setChecked(false);
        setSelectedDate(null);
        // Hidden for a new expense; openExpense shows it again for a stored one.
        btnDeleteExpense.setVisibility(View.GONE);
    }

    /** Empties and closes the form. */
    public void closeForm() {
        clearForm();
        // Collapses the panel only when it is bound.
        if (mLayout != null) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }
}
