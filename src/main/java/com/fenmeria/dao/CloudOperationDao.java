package com.fenmeria.dao;

/**
 * Data access for CLOUD_OPERATIONS, the queue of changes waiting to reach the cloud.
 * CloudOperationDaoImpl is the implementation.
 */
public interface CloudOperationDao {
}
