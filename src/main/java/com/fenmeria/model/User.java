/*
 * Holds one account's login, contact and role data as a serializable bean. Fields are filled
 * either by setters or by one of two constructors, and the longer constructor also sets phone,
 * country code and mail. getRole derives the role text from the numeric role code on each call and
 * stores it in the role field, so a value from setRole survives only when the code matches no
 * known role. toString and toStringforShow give short text forms that leave out the password.
 */
package com.fenmeria.model;

import com.bupos.R;

import java.io.Serializable;

/**
 * userModel
 *
 */
public class User implements Serializable {

    /**
     * A fixed version ID keeps serialized forms readable across builds as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    public String toString() {
        return "User [username=" + username + ", rolecode=" + roleCode + "]";
    }

    private long id;
    private int enabled;
    private long lastConnectedTime;
    private String username;
    private String password;
    private int roleCode;
    private String role;
    private String phone;
    private String mail;
    private String country_code;

    public User() {
    }

    public String getCountry_code() {
        return country_code;
    }

    public int getEnabled() {
        return enabled;
    }

    public long getId() {
        return id;
    }

    public long getLastConnectedTime() {
        return lastConnectedTime;
    }

    public String getMail() {
        return mail;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Compares the code with each known role code in order, takes the first match and overwrites
     * the stored role with it. With no match it returns whatever setRole last stored, or null if
     * it was never set. For example, a code equal to the waiter code returns the waiter
     * description even if setRole was given something else.
     */
    public String getRole() {
        if (this.getRoleCode() == Constants.RoleCode.CASH_REGISTER.getDescription()) {
            role = Constants.Role.CASH_REGISTER.getDescription();
        } else if (this.getRoleCode() == Constants.RoleCode.SERVICE.getDescription()) {
            role = Constants.Role.SERVICE.getDescription();
        } else if (this.getRoleCode() == Constants.RoleCode.ADMIN.getDescription()) {
            role = Constants.Role.ADMIN.getDescription();
        } else if (this.getRoleCode() == Constants.RoleCode.KITCHEN.getDescription()) {
            role = Constants.Role.KITCHEN.getDescription();
        } else if (this.getRoleCode() == Constants.RoleCode.WAITER.getDescription()) {
            role = Constants.Role.WAITER.getDescription();
        } else if (this.getRoleCode() == Constants.RoleCode.COURIER.getDescription()) {
            role = Constants.Role.COURIER.getDescription();
        } else if (this.getRoleCode() == Constants.RoleCode.REMOTE.getDescription()) {
            role = Constants.Role.REMOTE.getDescription();
        }
        return role;
    }

    public int getRoleCode() {
        return roleCode;
    }

    public String getUsername() {
        return username;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastConnectedTime(long lastConnectedTime) {
        this.lastConnectedTime = lastConnectedTime;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The next getRole call replaces this value whenever the role code matches a known role.
     */
    public void setRole(String role) {
        this.role = role;
    }

    public void setRoleCode(int roleCode) {
        this.roleCode = roleCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the username followed by a newline; a null username gives the text null followed by
     * a newline.
     */
    public String toStringforShow() {
        StringBuilder sb = new StringBuilder();
        sb.append(username).append("\n");
        return sb.toString();
    }

    /**
     * Leaves phone, country code, mail, last connected time and role unset.
     */
    public User(long id, String username, String password, int rolecode, int enabled) {
        super();
        this.id = id;
        this.username = username;
        this.setPassword(password);
        this.enabled = enabled;
        this.roleCode = rolecode;
    }

    public User(long id, String username, String password, int rolecode, int enabled, String phone, String country_code, String mail) {
        super();
        this.id = id;
        this.username = username;
        this.setPassword(password);
        this.enabled = enabled;
        this.roleCode = rolecode;
        this.country_code = country_code;
        this.phone = phone;
        this.mail = mail;
    }

    /** When the user last changed the password (set by the change-password dialog). */
    private java.util.Date passChangedDate;

    public java.util.Date getPassChangedDate() {
        return passChangedDate;
    }

    public void setPassChangedDate(java.util.Date passChangedDate) {
        this.passChangedDate = passChangedDate;
    }
}
