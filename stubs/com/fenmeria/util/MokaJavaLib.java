// Stand-in for the card-payment gateway client library (not served): only what the payment screen
// names. No payment is made here; the screen's gateway call gets no approval, so every card payment
// is declined and the licence stays unpaid.
package com.fenmeria.util;

import okhttp3.MediaType;

public final class MokaJavaLib {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final LoggerUtil logger = new LoggerUtil(MokaJavaLib.class);

    private MokaJavaLib() {
    }
}
