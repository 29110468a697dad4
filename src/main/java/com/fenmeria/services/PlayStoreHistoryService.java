package com.fenmeria.services;

/**
 * The type under which the application component hands out the play store history service; callers reach its
 * members through the Impl class.
 */
public interface PlayStoreHistoryService {
}
