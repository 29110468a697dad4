/*
 * Keeps its own list of the expenses handed in by the fragment and binds each one to a row: name,
 * type with formatted due date, currency-formatted amount, and a paid or unpaid label.
 * updateExpenseList replaces that list, redraws every row and makes the fragment recompute its
 * total, so the total always matches the shown rows. Tapping a row calls the fragment's
 * openExpense with that expense's id.
 */
package com.fenmeria.activity.expensemanagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bupos.R;
import com.fenmeria.model.Expense;
import com.fenmeria.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The expenses the expenses screen shows (all of them, or the filtered ones): name, type and due
 * date, amount and payment state; tapping one opens it in the form.
 */
public class ExpenseListAdapter extends RecyclerView.Adapter<ExpenseListAdapter.ViewHolder> {

    private final ExpenseManagementFragment fragment;
    /**
     * Filled only by updateExpenseList, which copies the given entries into it, so later changes
     * to the caller's list do not reach the rows.
     */
    private final ArrayList<Expense> expenseList = new ArrayList<>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    public ExpenseListAdapter(ExpenseManagementFragment fragment) {
        this.fragment = fragment;
    }

    /** Shows these expenses and the fragment's total of them. */
    public void updateExpenseList(List<Expense> expenses) {
        expenseList.clear();
        expenseList.addAll(expenses);
        // Redraws every row, since the new list may differ from the old one at any position.
        notifyDataSetChanged();
        fragment.showTotal(expenseList);
    }

    /**
     * Returns the adapter's live list, not a copy; a caller that changes it alters what the
     * adapter holds without a redraw.
     */
    public List<Expense> getExpenseList() {
        return expenseList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_expense, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Expense expense = expenseList.get(position);
        holder.tvExpenseName.setText(expense.getName());
        String type = expense.getType() == null ? "" : expense.getType();
        // Shows the type, then " - ", then the date as dd.MM.yyyy. With no date only the type is
        // shown, which is an empty string when the type is also missing. A missing type with a
        // date gives " - " followed by the date.
        holder.tvExpenseTypeDate.setText(expense.getDate() == null ? type : type + " - " + dateFormat.format(expense.getDate()));
        holder.tvExpenseAmount.setText(Util.formatPriceWithCurrencySymbol(expense.getAmount()));
        // Any status other than PAID, including unknown values, shows the unpaid text.
        holder.tvExpensePaymentState.setText(expense.getPaymentStatus() == ExpenseManagementFragment.PAID
                ? R.string.expense_paid : R.string.expense_unpaid);
        // Set again on every bind, so a recycled row opens the expense it now shows, not the one
        // it showed before.
        holder.itemView.setOnClickListener(v -> fragment.openExpense(expense.getId()));
    }

    @Override
    public int getItemCount() {
        return expenseList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvExpenseName;
        public final TextView tvExpenseTypeDate;
        public final TextView tvExpenseAmount;
        public final TextView tvExpensePaymentState;

        public ViewHolder(View itemView) {
            super(itemView);
            tvExpenseName = itemView.findViewById(R.id.tvExpenseName);
            tvExpenseTypeDate = itemView.findViewById(R.id.tvExpenseTypeDate);
            tvExpenseAmount = itemView.findViewById(R.id.tvExpenseAmount);
            tvExpensePaymentState = itemView.findViewById(R.id.tvExpensePaymentState);
        }
    }
}
