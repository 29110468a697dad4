package com.fenmeria.model;

/**
 * A settings document of the cloud (cloud version, cloud interface, global settings). The app
 * reads it only to check that it exists.
 */
public class Settings {

    public Settings() {
    }
}
