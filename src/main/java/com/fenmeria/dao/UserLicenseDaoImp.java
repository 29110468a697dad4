package com.fenmeria.dao;

import com.fenmeria.util.LoggerUtil;

/**
 * Data access for USER_LICENSE, the subscription licence of each user. The cloud data service
 * clears the table itself and logs through this DAO's logger.
 */
public final class UserLicenseDaoImp implements UserLicenseDao {
    public static final LoggerUtil logger = new LoggerUtil(UserLicenseDaoImp.class);
}
