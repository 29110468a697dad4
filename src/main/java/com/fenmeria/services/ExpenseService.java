package com.fenmeria.services;

import com.fenmeria.model.Expense;
import com.google.firebase.firestore.ListenerRegistration;

/**
 * The expenses and their archive. saveExpense stores an expense that came from the cloud and
 * calls onError when it can't be stored.
 */
public interface ExpenseService {

    void insert(Expense expense, String action);

    void update(Expense expense, String action);

    void deleteAllExpenses();

    void deleteAllArchieveExpenses();

    ListenerRegistration getAllExpensesFromCloud(String userId);

    ListenerRegistration getAllArchieveExpensesFromCloud(String userId);

    void saveExpense(Expense expense, Runnable onError);

    /** Every expense of EXPENSES, the latest date first. */
    java.util.List<Expense> getExpenseList();
}
