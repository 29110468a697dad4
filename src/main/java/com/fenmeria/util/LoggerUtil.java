package com.fenmeria.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's logger for a class: the usual levels, plus the user actions, flows and exceptions
 * that the screens and services record. Everything goes to slf4j, named after the class.
 */
public class LoggerUtil {

    private final Logger log;

    public LoggerUtil(Class<?> owner) {
        this.log = LoggerFactory.getLogger(owner);
    }

    /** The slf4j logger behind this one. */
    public Logger getLogger() {
        return log;
    }

    /** An exception caught in the method, with the text from Util.getErrorMsg. */
    public void recordException(String method, String message, Throwable e) {
        log.error(method + " -> " + message, e);
    }

    /** Something the user did ("Save clicked"). */
    public void userAction(String action) {
        log.info("USER ACTION: " + action);
    }

    /** A click on the named view. */
    public void click(String viewName) {
        log.info("CLICK: " + viewName);
    }

    /** A step of the method. */
    public void method(String method, String message) {
        log.info(method + " -> " + message);
    }

    /** A step of the method; debug steps go to the debug level. */
    public void method(String method, String message, boolean debug) {
        if (debug) {
            log.debug(method + " -> " + message);
        } else {
            method(method, message);
        }
    }

    /** A step of a longer flow (start, branch taken, end). */
    public void flow(String method, String message) {
        log.info("FLOW " + method + " -> " + message);
    }

    /** A step of a flow with the value it produced, in the owner class. */
    public void flowMethodObject(String method, String message, Class<?> owner, Object value, boolean debug) {
        String text = "FLOW " + (owner != null ? owner.getSimpleName() + "." : "") + method + " -> " + message + " : " + value;
        if (debug) {
            log.debug(text);
        } else {
            log.info(text);
        }
    }

    public void info(String message) {
        log.info(message);
    }

    public void debug(String message) {
        log.debug(message);
    }

    public void warn(String message) {
        log.warn(message);
    }

    public void error(String message) {
        log.error(message);
    }

    public void error(String message, Throwable e) {
        log.error(message, e);
    }

    public void logError(String message) {
        log.error(message);
    }

    /** An error of the named method. */
    public void error(String method, String message) {
        log.error(method + " -> " + message);
    }

    /** An action that came from another device of the account, for the record of the given row. */
    public void remoteUserAction(long id, String action) {
        log.info("remoteUserAction(" + id + ") -> " + action);
    }

    /** Something the user did on an order ("Pay clicked"), with the order's id. */
    public void userAction(long orderId, String action) {
        log.info("USER ACTION (order " + orderId + "): " + action);
    }
}
