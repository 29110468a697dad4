package com.fenmeria.services;

import com.fenmeria.model.PlayStoreManager;

/**
 * The Play Store subscriptions known on this device.
 */
public interface PlayStoreManagerService {

    PlayStoreManager getPlayStoreManager(String sku);
}
