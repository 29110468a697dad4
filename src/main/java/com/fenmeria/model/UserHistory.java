/*
 * Holds a user's id, name, role code and mail next to a separate historyId. All five are set
 * together by the five-argument constructor, or one at a time after the empty constructor.
 */
package com.fenmeria.model;

/**
 * A user as it was when an order was taken.
 */
public class UserHistory {

    /**
     * The record's own key, distinct from userId, which names the user it describes. Both are long
     * and come first in the constructor, so swapping them still compiles and silently mixes the
     * two ids.
     */
    private long historyId;
    private long userId;
    private String userName;
    private int roleCode;
    private String mail;

    /**
     * Leaves both ids and roleCode at 0, and the name and mail at null.
     */
    public UserHistory() {
    }

    public UserHistory(long historyId, long userId, String userName, int roleCode, String mail) {
        this.historyId = historyId;
        this.userId = userId;
        this.userName = userName;
        this.roleCode = roleCode;
        this.mail = mail;
    }

    public long getHistoryId() {
        return historyId;
    }

    public String getMail() {
        return mail;
    }

    public int getRoleCode() {
        return roleCode;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setHistoryId(long historyId) {
        this.historyId = historyId;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setRoleCode(int roleCode) {
        this.roleCode = roleCode;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
