package com.fenmeria.services;

/**
 * The amounts offered as quick keys on the payment keyboard (KEYBOARD_AMOUNT). The order screens
 * take it from the component; no caller reads through it yet.
 */
public final class KeyboardAmountServiceImpl {
}
