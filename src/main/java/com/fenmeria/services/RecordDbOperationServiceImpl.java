package com.fenmeria.services;

/**
 * The log of local database operations (RECORD_DB_OPERATION). The role screens take it from the
 * component; no caller reads through it yet.
 */
public final class RecordDbOperationServiceImpl {
}
