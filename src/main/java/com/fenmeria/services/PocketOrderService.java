package com.fenmeria.services;

/**
 * The type under which the application component hands out the pocket order service; callers reach its
 * members through the Impl class.
 */
public interface PocketOrderService {
}
