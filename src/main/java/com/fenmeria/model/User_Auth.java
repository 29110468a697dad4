/*
 * Links one authorisation code to one user with a granted flag; the fields are set together by the
 * constructor or one at a time through their setters, with no checks.
 */
package com.fenmeria.model;

/**
 * One authorisation of a user: authCode is a Constants.UserAuthorizations code, enabled is 1 when
 * granted and 0 when not.
 */
public class User_Auth {

    private long id;
    private long userId;
    private int authCode;
    /**
     * Stays 0, meaning not granted, after the no-argument constructor until setEnabled is called.
     */
    private int enabled;

    public User_Auth() {
    }

    /**
     * The arguments are two longs followed by two ints, so swapping id with userId, or authCode
     * with enabled, still compiles and stores the wrong values.
     */
    public User_Auth(long id, long userId, int authCode, int enabled) {
        this.id = id;
        this.userId = userId;
        this.authCode = authCode;
        this.enabled = enabled;
    }

    public int getAuthCode() {
        return authCode;
    }

    public int getEnabled() {
        return enabled;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public void setAuthCode(int authCode) {
        this.authCode = authCode;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
