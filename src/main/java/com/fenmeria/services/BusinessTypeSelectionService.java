package com.fenmeria.services;

/**
 * The choice of business type made when an account is created (kept in QUESTIONNAIRE). The
 * account screen takes it from the component; no caller reads through it yet.
 */
public final class BusinessTypeSelectionService {
}
