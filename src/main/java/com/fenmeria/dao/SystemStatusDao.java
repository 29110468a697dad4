package com.fenmeria.dao;

import com.fenmeria.model.SystemStatus;

/**
 * Data access for SYSTEM_STATUS, the start and end of each working day. SystemStatusDaoImpl is
 * the implementation.
 */
public interface SystemStatusDao {

    void startOfDay(long userId);

    void endOfDay(long userId);

    SystemStatus getSystemStatus();
}
