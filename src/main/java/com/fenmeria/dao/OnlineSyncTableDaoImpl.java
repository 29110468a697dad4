package com.fenmeria.dao;

import com.fenmeria.util.LoggerUtil;

/**
 * Data access for ONLINE_SYNC_TABLE, the time each table was last synchronised. The cloud data
 * service clears the table itself and logs through this DAO's logger.
 */
public final class OnlineSyncTableDaoImpl implements OnlineSyncTableDao {
    public static final LoggerUtil logger = new LoggerUtil(OnlineSyncTableDaoImpl.class);
}
