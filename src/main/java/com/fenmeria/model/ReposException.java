package com.fenmeria.model;

/**
 * The checked exception the app's data and service layers throw for a failed read, write or
 * conversion. It carries only the message of the failure it replaces.
 */
public class ReposException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReposException(String message) {
        super(message);
    }
}
