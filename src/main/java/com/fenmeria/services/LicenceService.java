package com.fenmeria.services;

/**
 * The licence information shown on the about screen, which takes it from the component; no
 * caller reads through it yet.
 */
public final class LicenceService {
}
