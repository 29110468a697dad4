package com.fenmeria.activity.login;

/**
 * The login screen as its presenter sees it (LoginActivity).
 */
public interface LoginView {
}
