package com.fenmeria.services;

/**
 * The store purchases seen on this device (PLAYSTORE_HISTORY). The settings screens take it from
 * the component; no caller reads through it yet.
 */
public final class PlayStoreHistoryServiceImpl implements PlayStoreHistoryService {
}
