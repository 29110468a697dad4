/*
 * Keeps the login interactor passed to its constructor in a public final field.
 */
package com.fenmeria.activity.login;

public class LoginPresenter {

  public final LoginInteractor loginInteractor;

  public LoginPresenter(LoginInteractor loginInteractor, LoginView loginView) {
    this.loginInteractor = loginInteractor;
  }

}
