package com.fenmeria.dao;

import com.fenmeria.model.PlayStoreManager;

/**
 * Data access for PLAY_SUBSCRIPTION_MANAGER. PlayStoreManagerDaoImpl is the implementation.
 */
public interface PlayStoreManagerDao {

    PlayStoreManager getPlayStoreManager(String sku);

    PlayStoreManager getPlayStoreManagerById(long id);
}
