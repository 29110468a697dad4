package com.fenmeria.cloud.services;

/**
 * The database upgrade step that the online system service keeps while it runs.
 */
public class UpgradeDatabaseService {
}
