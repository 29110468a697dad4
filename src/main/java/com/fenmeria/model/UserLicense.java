/*
 * Keeps one user's licence row: its own id, the user's id, name and role code, the subscription
 * name, and the active flag. All of these are set together by the six-argument constructor or one
 * at a time after the empty one, with no checks.
 */
package com.fenmeria.model;

/**
 * The licence of one user: licenseActive is 1 while the user is covered by the subscription named
 * by subscriptionManagerSku, and 0 otherwise.
 */
public class UserLicense {

    private long id;
    private long userId;
    private String userName;
    private int userRoleCode;
    private String subscriptionManagerSku;
    /**
     * A plain int. Nothing here limits it to 1 or 0, so a check for == 1 and a check for != 0
     * would disagree on any other value.
     */
    private int licenseActive;

    /**
     * Leaves licenseActive at 0, so a licence built this way reads as inactive until
     * setLicenseActive(1) is called; both strings stay null.
     */
    public UserLicense() {
    }

    /**
     * id and userId are adjacent longs, and userRoleCode and licenseActive are both ints, so
     * swapping either pair still compiles and silently stores the wrong values.
     */
    public UserLicense(long id, long userId, String userName, int userRoleCode, String subscriptionManagerSku,
                       int licenseActive) {
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.userRoleCode = userRoleCode;
        this.subscriptionManagerSku = subscriptionManagerSku;
        this.licenseActive = licenseActive;
    }

    public long getId() {
        return id;
    }

    public int getLicenseActive() {
        return licenseActive;
    }

    public String getSubscriptionManagerSku() {
        return subscriptionManagerSku;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserRoleCode() {
        return userRoleCode;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLicenseActive(int licenseActive) {
        this.licenseActive = licenseActive;
    }

    public void setSubscriptionManagerSku(String subscriptionManagerSku) {
        this.subscriptionManagerSku = subscriptionManagerSku;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserRoleCode(int userRoleCode) {
        this.userRoleCode = userRoleCode;
    }
}
