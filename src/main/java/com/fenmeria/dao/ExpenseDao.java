package com.fenmeria.dao;

/**
 * Data access for EXPENSES and ARCHIVE_EXPENSES. ExpenseDaoImpl is the implementation.
 */
public interface ExpenseDao {
}
