package com.fenmeria.cashObserver;

/**
 * Told when the chat's unread message count changes.
 */
public interface ChatObserver {

    void onChatStateChange(int messageSize);

    /** A chat command with its content; screens without chat actions ignore it. */
    default void onChatActionCalled(String cmd, Object chatContent) {
    }

}
