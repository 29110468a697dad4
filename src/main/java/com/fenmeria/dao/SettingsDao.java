package com.fenmeria.dao;

/**
 * Data access for SETTINGS, the name and value pairs of the app's settings. SettingsDaoImpl is
 * the implementation.
 */
public interface SettingsDao {

    String getValue(String name);

    void insertOrUpdate(String name, String value);
}
