package com.fenmeria.dao;

/**
 * The report queries over orders, payments, items and stock. ReportCloudTableDaoImpl is the
 * implementation; its queries are static.
 */
public interface ReportCloudTableDao {
}
