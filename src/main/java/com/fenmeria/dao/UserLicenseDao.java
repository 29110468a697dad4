package com.fenmeria.dao;

/**
 * Data access for USER_LICENSE. UserLicenseDaoImp is the implementation.
 */
public interface UserLicenseDao {
}
