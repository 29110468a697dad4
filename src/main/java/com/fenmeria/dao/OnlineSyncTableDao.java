package com.fenmeria.dao;

/**
 * Data access for ONLINE_SYNC_TABLE. OnlineSyncTableDaoImpl is the implementation.
 */
public interface OnlineSyncTableDao {
}
