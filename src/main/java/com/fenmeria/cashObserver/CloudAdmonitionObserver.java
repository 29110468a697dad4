package com.fenmeria.cashObserver;

/**
 * Told when a cloud operation was kept back for lack of an internet connection.
 */
public interface CloudAdmonitionObserver {

    void onOperationProcessed();

}
