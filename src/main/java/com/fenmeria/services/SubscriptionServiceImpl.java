package com.fenmeria.services;

/**
 * The notification subscriptions, each a name that is on or off (SUBSCRIPTION). The about screen
 * takes it from the component; no caller reads through it yet.
 */
public final class SubscriptionServiceImpl {
}
