package com.fenmeria.dao;

/**
 * Data access for CUSTOMERS and CUSTOMER_ADDRESSES. CustomerDaoImpl is the implementation.
 */
public interface CustomerDao {
}
